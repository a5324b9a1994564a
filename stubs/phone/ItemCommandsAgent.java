/*
 * A patch to the host, MicroEmulator 2.0.4, loaded by ./run as a Java agent. On a phone an item
 * that has commands takes the focus, and the soft keys then offer its commands; the emulator's
 * window never focuses image and string items and never offers item commands, which leaves the
 * colour, image and link commands out of reach. The agent rewrites five of the emulator's
 * methods: Item.isFocusable() is true while the item has commands, an item's default command is
 * one of its commands, a form that is shown focuses its first such item even when it had none
 * before, the soft keys of a form also offer the commands of its focused item, and they are
 * brought up to date when a key moves the focus. The calls it adds go to
 * javax.microedition.lcdui.ItemCommands; this class names none of the emulator's types, so none
 * of them loads before the agent is in place.
 */
package phone;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class ItemCommandsAgent implements ClassFileTransformer, Opcodes {

    private static final String HELPER = "javax/microedition/lcdui/ItemCommands";
    private static final String ITEM = "javax/microedition/lcdui/Item";
    private static final String FORM = "javax/microedition/lcdui/Form";
    private static final String UI = "org/microemu/device/impl/ui/DisplayableImplUI";

    public static void premain(String args, Instrumentation instrumentation) {
        instrumentation.addTransformer(new ItemCommandsAgent());
    }

    public byte[] transform(ClassLoader loader, final String name, Class<?> type, ProtectionDomain domain, byte[] bytes) {
        if (!ITEM.equals(name) && !FORM.equals(name) && !UI.equals(name)) return null;
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        new ClassReader(bytes).accept(new ClassAdapter(writer) {
            public MethodVisitor visitMethod(int access, String method, String desc, String signature, String[] exceptions) {
                MethodVisitor visitor = super.visitMethod(access, method, desc, signature, exceptions);
                String key = name + "." + method + desc;
                if (key.equals(ITEM + ".isFocusable()Z")) {
                    // return !commands.isEmpty();
                    visitor.visitCode();
                    visitor.visitVarInsn(ALOAD, 0);
                    visitor.visitFieldInsn(GETFIELD, ITEM, "commands", "Ljava/util/Vector;");
                    visitor.visitMethodInsn(INVOKEVIRTUAL, "java/util/Vector", "isEmpty", "()Z");
                    visitor.visitInsn(ICONST_1);
                    visitor.visitInsn(IXOR);
                    visitor.visitInsn(IRETURN);
                    visitor.visitMaxs(0, 0);
                    visitor.visitEnd();
                    return null;
                }
                if (key.equals(ITEM + ".setDefaultCommand(Ljavax/microedition/lcdui/Command;)V")) {
                    // ItemCommands.addDefault(this, cmd) first.
                    return new MethodAdapter(visitor) {
                        public void visitCode() {
                            super.visitCode();
                            super.visitVarInsn(ALOAD, 0);
                            super.visitVarInsn(ALOAD, 1);
                            super.visitMethodInsn(INVOKESTATIC, HELPER, "addDefault",
                                    "(L" + ITEM + ";Ljavax/microedition/lcdui/Command;)V");
                        }
                    };
                }
                if (key.equals(FORM + ".showNotify()V")) {
                    // ItemCommands.refocus(this) first.
                    return new MethodAdapter(visitor) {
                        public void visitCode() {
                            super.visitCode();
                            super.visitVarInsn(ALOAD, 0);
                            super.visitMethodInsn(INVOKESTATIC, HELPER, "refocus", "(L" + FORM + ";)V");
                        }
                    };
                }
                if (key.equals(FORM + ".keyPressed(I)V")) {
                    // ItemCommands.update(this) before each return.
                    return new MethodAdapter(visitor) {
                        public void visitInsn(int opcode) {
                            if (opcode == RETURN) {
                                super.visitVarInsn(ALOAD, 0);
                                super.visitMethodInsn(INVOKESTATIC, HELPER, "update", "(L" + FORM + ";)V");
                            }
                            super.visitInsn(opcode);
                        }
                    };
                }
                if (key.equals(UI + ".updateCommands()V")) {
                    // getCommandsUI() becomes ItemCommands.of(getCommandsUI(), displayable).
                    return new MethodAdapter(visitor) {
                        public void visitMethodInsn(int opcode, String owner, String called, String calledDesc) {
                            super.visitMethodInsn(opcode, owner, called, calledDesc);
                            if (called.equals("getCommandsUI")) {
                                super.visitVarInsn(ALOAD, 0);
                                super.visitFieldInsn(GETFIELD, UI, "displayable", "Ljavax/microedition/lcdui/Displayable;");
                                super.visitMethodInsn(INVOKESTATIC, HELPER, "of",
                                        "(Ljava/util/Vector;Ljavax/microedition/lcdui/Displayable;)Ljava/util/Vector;");
                            }
                        }
                    };
                }
                return visitor;
            }
        }, 0);
        return writer.toByteArray();
    }
}
