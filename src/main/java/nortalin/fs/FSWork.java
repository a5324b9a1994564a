package nortalin.fs;

import nortalin.TEA2M;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FSWork {
 
/**
 * Holds the connection of the most recent helper call; each method that uses it assigns it first,
 * so no method reads an earlier value.
 */
private static FileConnection conn;
 
/**
 * Bit flags built up by getAttrib and read by setAttrib; a hidden read-only file gives H|RO = 5,
 * and a hidden read-only directory gives 13.
 */
public static final int
    H = 1,
    L = 2,
    RO = 4,
    DIR = 8;

/**
 * The connection is handed back open, so the caller must close it; Tar uses it to keep streams
 * open across several steps.
 */
public static FileConnection getFC(String fileName) throws IOException{
    return (FileConnection) Connector.open("file:///"+fileName);
}

public static int getAttrib(String filename){
    int attrib = 0;
    try{
        conn = (FileConnection) Connector.open("file:///"+filename);
        if(conn.isHidden()) attrib |= H;
        // L marks a path that cannot be read and RO one that cannot be written, so a visible,
        // readable and writable plain file yields 0.
        if(!conn.canRead()) attrib |= L;
        if(!conn.canWrite()) attrib |= RO;
        if(conn.isDirectory()) attrib |= DIR;
        conn.close();
    }catch (Exception e){
    }
    // If an exception occurs, the bits set before it are returned, which is 0 when the path cannot
    // even be opened.
    return attrib;
}
 
/**
 * Each flag is written both ways, so a bit missing from attribs clears that attribute; the DIR bit
 * is not read here.
 */
public static void setAttrib(String filename, int attribs){   
    try{
        conn = (FileConnection) Connector.open("file:///"+filename);
        if((attribs & H) != 0) conn.setHidden(true);
        else conn.setHidden(false);
        if((attribs & L) != 0) conn.setReadable(false);
        else conn.setReadable(true);
        if((attribs & RO) != 0) conn.setWritable(false); 
        else conn.setWritable(true);
        conn.close();
    }catch (Exception e){    
    }
}

public static void truncate(String filename, long length){   
    try{
        conn = (FileConnection) Connector.open("file:///"+filename);
        conn.truncate(length);
        conn.close();
    }catch (Exception e){    
    }
}

public static boolean exists(String filename){   
    try{
        conn = (FileConnection) Connector.open("file:///"+filename);
        boolean res = conn.exists();
        conn.close();
        return res;
    }catch (Exception e){return false;}
}

/**
 * Returns -1 on failure, which callers can tell apart from a real size of zero.
 */
public static long fileSize(String filename){
     try{
        conn = (FileConnection) Connector.open("file:///"+filename);
        long l = conn.fileSize();
        conn.close();
        return l;
     }catch (Exception e){ return -1;}
}

/**
 * Returns the lastModified value, or -2 if the path cannot be opened or queried.
 */
public static long fileTime(String filename){
     try{
        conn = (FileConnection) Connector.open("file:///"+filename);
        long l = conn.lastModified();
        conn.close();
        return l;
     }catch (Exception e){ return -2;}
}
 
/**
 * The filter and includehidden go straight to FileConnection.list; the enumeration is drained into
 * a Vector before the connection closes. Returns null, not an empty Vector, when the path cannot
 * be listed.
 */
public static Vector dir(String path, String filter, boolean includehidden){
    try{
        conn = (FileConnection) Connector.open("file:///"+path);
        Vector files = new Vector();
        Enumeration en = conn.list(filter, includehidden);
        while(en.hasMoreElements()){
            files.addElement(en.nextElement());
        }
        conn.close();
        return files;
    }catch (Exception e){return null;}
}
 
/**
 * Deletes each entry directly inside path, hidden ones included, making it writable first; path
 * must end with a slash because entry names are appended to it. The directory itself remains, and
 * an exception on any entry ends the loop with the later entries left in place.
 */
public static void erase(String path){    
    try{
        conn = (FileConnection) Connector.open("file:///"+path);
        FileConnection inConn = null;
        Enumeration items = conn.list("*", true);
        while(items.hasMoreElements()){
            inConn = (FileConnection) Connector.open("file:///"+path+items.nextElement());
            if(!inConn.canWrite())
                inConn.setWritable(true);
            inConn.delete();
            inConn.close();
        }
        conn.close();
    }catch (Exception e){ }
}
 
/**
 * When setWR is true a read-only target is made writable before deletion; otherwise it is deleted
 * as it stands.
 */
public static void delete(String path, boolean setWR){
    try{
        conn = (FileConnection) Connector.open("file:///"+path);
        if(setWR&&!conn.canWrite())
            conn.setWritable(true);
        conn.delete();
        conn.close();
    }catch (Exception e){}
}
 
public static void newFile(String filename){
    try{
        conn = (FileConnection) Connector.open("file:///"+filename);
        conn.create();
        conn.close();
    }catch (Exception e){        
    }
}

public static void mkdir(String folder){
    try{
        conn = (FileConnection) Connector.open("file:///"+folder);
        conn.mkdir();
        conn.close();
    }catch (Exception e){   
    }
}
 
public static void rename(String filename, String newname){
    try{
        conn = (FileConnection) Connector.open("file:///"+filename);
        conn.rename(newname);
        conn.close();
    }catch (Exception e){
    }
}
 
public static void load(){

}

/**
 * Reads the whole source into one array sized by fileSize, so memory use grows with the file; the
 * buffered overload streams instead.
 */
public static void copy(String source,String target){
    try{
        FileConnection read = 
            (FileConnection )Connector.open("file:///"+source);
        FileConnection write = 
            (FileConnection )Connector.open("file:///"+target);
        // An existing target is truncated to zero so a shorter source leaves none of the old
        // content behind.
        if(!write.exists())
            write.create();        
        else write.truncate(0);
        DataInputStream readStream = read.openDataInputStream();
        OutputStream writeStream = write.openOutputStream();
        byte[] bt = new byte[(int)read.fileSize()];
        readStream.readFully(bt);
        writeStream.write(bt);
        readStream.close();
        writeStream.close();
        read.close();
        write.close();
    }catch(Exception e){
        TEA2M.prt(e.getClass().getName());
    }
}

public static void copy(String source,String target,int buffSize){
    byte[] bt = new byte[buffSize];
    InputStream readStream = null;
    try{
        FileConnection read = 
            (FileConnection )Connector.open("file:///"+source);
        FileConnection write = 
            (FileConnection )Connector.open("file:///"+target);
        if(!write.exists())
            write.create();        
        else write.truncate(0);
        readStream = read.openInputStream();
        OutputStream writeStream = write.openOutputStream();
        
int i = 0;
while( (i = readStream.read(bt)) != -1){
// A full buffer is written as is; a short read is copied into an array of exactly i bytes so stale
// bytes from an earlier read are not written. For a 10000-byte file and buffSize 4096, reads of
// 4096, 4096 and 1808 write 10000 bytes.
if(i == buffSize)
    writeStream.write(bt);
else {
    byte[] rb = new byte[i];
    System.arraycopy(bt, 0, rb, 0, i);
    writeStream.write(rb);
}
}
        readStream.close();
        writeStream.close();
        read.close();
        write.close();
    }catch(Exception e){
        TEA2M.prt(e.getClass().getName());
    }
}

/**
 * True only when the registry lists a root equal to "e:/" exactly, compared case-sensitively.
 */
public static boolean isM2ok(){
    boolean res = false;
    Enumeration fec = FileSystemRegistry.listRoots();
    while(fec.hasMoreElements()){
        String s = (String )fec.nextElement();
        if (s.equals("e:/"))
            res = true;
    }
    return res;
}

/**
 * Returns the root names as FileSystemRegistry gives them, or null after printing the stack trace
 * if listing fails.
 */
public static Vector getRoots(){
    Vector roots = new Vector();
    try{
        Enumeration rootsEnum = FileSystemRegistry.listRoots();
        while(rootsEnum.hasMoreElements()){
            roots.addElement(rootsEnum.nextElement());
        }
        return roots;
    }catch(Exception e){e.printStackTrace(); return null;}
}

}
