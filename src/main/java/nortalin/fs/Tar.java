/*
 * Packs the files of one directory into a ustar-style archive and unpacks such archives into a
 * destination directory, doing all file access through FSWork connections. extract loads the whole
 * archive into memory and walks it in 512-byte blocks: each header supplies a name and an octal
 * size, the data follows, and the offset is then rounded up to the next block boundary. archive
 * writes one header block per non-empty file, then its data padded to 512 bytes, and ends with one
 * zero block. Errors end either operation and are reported through TEA2M.prt.
 */
package nortalin.fs;

import nortalin.TEA2M;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.file.FileConnection;

public class Tar {

    /**
     * ASCII templates copied into header fields: zero digits for mode, uid, gid, size and mtime,
     * eight spaces for the checksum field, and the ustar magic.
     */
    private static final byte[]
            zero7 = "0000000".getBytes(),
            zero11 = "00000000000".getBytes(),
            spaces = "        ".getBytes(),
            magic = "ustar".getBytes();
    
    /**
     * Returns 1 when the loop finishes and 0 if any exception escapes; files written before the
     * exception stay in destDir.
     */
    public static int extract(String tarName, String destDir){
        // Entry names are appended directly, so the destination path is made to end with a slash.
        if(!destDir.endsWith("/")) destDir+="/";
        try{
            if(!FSWork.exists(destDir)){
                FSWork.mkdir(destDir);
            }
            FileConnection tarConn = FSWork.getFC(tarName);
            DataInputStream is = tarConn.openDataInputStream();
            byte[] tarBa = new byte[(int)tarConn.fileSize()];
            int byteN = 0;
            is.readFully(tarBa);            
            FileConnection conn = null;
            byte[] data = null;
            int len=0;
            OutputStream os = null;
            while(byteN < tarBa.length){
                data = new byte[512];
                // Copying 512 bytes needs a full block left in the array; an archive that ends
                // mid-block throws here and extract returns 0.
                System.arraycopy(tarBa, byteN, data, 0, 512);
                byteN+=512;
                // A header whose first name byte is zero is the end-of-archive block, so reading
                // stops there.
                if(data[0] == 0)
                    break;
                // trim drops the NUL padding of the 100-byte name field; everything up to and
                // including the first slash is then removed, so "pack/icons/a.png" becomes
                // "icons/a.png".
                String str = new String(data, 0, 100).trim();
                int slash = str.indexOf('/');
                if(slash != -1)
                    str = str.substring(slash+1);
                // Any name ending in xml is written as Theme.xml, so with several such entries the
                // last one read is the one that remains.
                if(str.endsWith("xml")) str = "Theme.xml";
                // The size field is 11 octal digits at offset 124; "00000001750" parses to 1000.
                len = Integer.parseInt(new String(data, 124, 11).trim(), 8);
                // Directory entries (typeflag '5'), such as the folder a theme was packed in, and
                // absolute, drive-qualified or ".." names are not written, but their data is still
                // stepped over so the next header stays on a block boundary.
                if(data[156] == '5' || !isRelativeEntry(str)){
                    byteN+=len;
                    if((byteN%512)!=0)
                        byteN+=(512-byteN%512);
                    continue;
                }
                conn = FSWork.getFC(destDir+str);
                if(!conn.exists()) conn.create();
                else conn.truncate(0);
                os = conn.openOutputStream();
                // The entry's data starts right after its header, so it is written straight from
                // the in-memory archive at byteN.
                os.write(tarBa, byteN, len);
                byteN+=len;
                // Rounds the offset up to a block boundary: with the header at 0 and len 1000,
                // byteN goes 512, 1512, then 1536.
                if((byteN%512)!=0)
                    byteN+=(512-byteN%512);
                os.close();
                conn.close();
            }
            is.close();
            tarConn.close();
        }catch(Exception e){TEA2M.prt(e.getClass().getName());return 0;}
        return 1;
    }
 

    /**
     * inDir must end with a slash because listed names are appended to it; only the names listed
     * directly in inDir are archived, and no directory entries are written.
     */
    public static void archive(String tarName, String inDir){        
        try{
            FileConnection inF = FSWork.getFC(inDir);
            FileConnection outF = FSWork.getFC(tarName);
            if(!outF.exists())
                outF.create();
            else
                outF.truncate(0);
            OutputStream os = outF.openOutputStream();
            Enumeration en = inF.list();
            String s = null;
            FileConnection conn = null;
            DataInputStream is = null;
            byte[] data, name, header = null;
            int len=0, checkSum=0;
            while(en.hasMoreElements()){
                s = (String )en.nextElement();
                if(s.equals("log.txt")) continue;
                conn=FSWork.getFC(inDir+s);
                len = (int )conn.fileSize();
                // Entries whose size is zero get no header, so empty files do not appear in the
                // archive.
                if(len>0){
                    is = conn.openDataInputStream();
                    data = new byte[len];
                    is.readFully(data);
                    name = s.getBytes();
                    String fstr = null;
                    header = new byte[512]; // заголовок 512b
                    //name
                    System.arraycopy(name, 0, header, 0, name.length);
                    //mode
                    System.arraycopy(zero7, 0, header, 100, 7);
                    //uid
                    System.arraycopy(zero7, 0, header, 108, 7);
                    //gid
                    System.arraycopy(zero7, 0, header, 116, 7);
                    //size
                    System.arraycopy(zero11, 0, header, 124, 11);
                    //mtime
                    System.arraycopy(zero11, 0, header, 136, 11);
                    //chk
                    System.arraycopy(spaces, 0, header, 148, 8);
                    // Typeflag '0' marks each written entry as a regular file.
                    header[156] = '0';
                    //magic
                    System.arraycopy(magic, 0, header, 257, 5);
                      //size
                    fstr = Integer.toOctalString(len);
                    // Right-aligns the octal size so it ends at byte 134 inside the zero-filled
                    // field: 1000 becomes "1750" at bytes 131 to 134.
                    System.arraycopy(fstr.getBytes(), 0, header, (135-fstr.length()), fstr.length());
                    //cheksum
                    checkSum = checksum(header);
                    // The sum is taken while bytes 148 to 155 hold spaces, then written as
                    // zero-padded octal ending at byte 154, with a NUL at 155.
                    fstr = Integer.toOctalString(checkSum);
                    System.arraycopy(zero7, 0, header, 148, 7);
                    System.arraycopy(fstr.getBytes(), 0, header, (155-fstr.length()), fstr.length());
                    header[155] = 0;
                    os.write(header);
                    // Data is padded with zero bytes to the next multiple of 512 so the following
                    // header starts on a block boundary; 1000 bytes get 24 padding bytes.
                    if((data.length%512)==0){
                         os.write(data);
                    }else{
                         os.write(data);
                         os.write(new byte[(512-data.length%512)]);
                    }
                    is.close();
                }
                conn.close();                
            }
            os.write(new byte[512]); // empty trailer
            os.close();            
            outF.close();
            inF.close();
        }catch(Exception e){
           TEA2M.prt("Pack error " + e.toString());
        }
    }
    
    /**
     * Accepts a name only if, once backslashes become slashes, it has no leading slash, no colon
     * and no segment equal to "..". The loop runs while start <= length so the last segment, even
     * an empty one after a trailing slash, is checked; "a/../b" splits into a, .. and b and is
     * rejected.
     */
    private static boolean isRelativeEntry(String name){
        String n = name.replace('\\', '/');
        if(n.startsWith("/") || n.indexOf(':') != -1) return false;
        int start = 0;
        while(start <= n.length()){
            int end = n.indexOf('/', start);
            if(end == -1) end = n.length();
            if(n.substring(start, end).equals("..")) return false;
            start = end + 1;
        }
        return true;
    }
    
    /**
     * Sums the first 512 bytes as signed Java bytes; for a header made only of ASCII bytes this
     * equals the unsigned byte sum that tar uses.
     */
    private static int checksum(byte[] data){
        int check=0;
        for(int i=0;i<512;i++){
            check+=data[i];
        }
        return check;
    }
}
