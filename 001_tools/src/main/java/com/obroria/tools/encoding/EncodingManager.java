package com.obroria.tools.encoding;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Pack200;
import java.util.zip.Deflater;
import java.util.zip.DeflaterInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.tools.bzip2.CBZip2InputStream;
import org.apache.tools.bzip2.CBZip2OutputStream;
import org.biojava.nbio.core.util.UncompressInputStream;

public class EncodingManager
{
    /**
     * Enumeration of compression methods that EncodingManager supports.
     * The names speak for themselves. <code>UU</code> is short for "uuencode".
     */
    public static enum Compression
    { BZIP2, GZIP, ZLIB, BASE64, UU, QP, BZIP, COMPRESS, DEFLATE, PACK200 }

    /**
     * data is null after the no-argument constructor, while a stream from getOutputStream is open,
     * and after a failed file read.
     */
    ByteBuffer data = null;


    public static final Charset USASCII = Charset.forName("US-ASCII");
    public static final Charset ISO88591 = Charset.forName("ISO-8859-1");
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * This is the chunk size for reading streams, and the internal buffer size of the inflater,
     * deflater and gzip streams.
     */
    static final int INBUFSIZE = 10000;

    /**
     * This is the exception handler. It can be replaced with a different handler.
     */
    public static BiConsumer<String,Exception> handleException =
        (s,ex) -> System.err.println("*** While "+s+" enountered exception \n"+
                ex.getLocalizedMessage());

    /**
     * Returns the function that will handle exceptions.
     */
    public static BiConsumer<String,Exception> getHandleException()
    {
        return handleException;
    }

    /**
     * Sets the handler of an exception to <var>he</var>.
     */
    public static void setHandleException(BiConsumer<String,Exception> he)
    {
        handleException = he;
    }

    /**
     * Creates an empty <code>EncodingManager</code> instance.
     */
    public EncodingManager()
    {
        // all done
    }

    /**
     * Creates an <code>EncodingManager</code> that wraps the bytes
     * in an array. The array is not copied.
     * @param   array   the array to wrap
     */
    public EncodingManager(byte[] array)
    {
        data = ByteBuffer.wrap(array);
    }

    /**
     * Creates an <code>EncodingManager</code> that wraps the bytes
     * in an array. The array is not copied.
     * @param   array   the array to wrap
     * @param   start   offset of the first byte to wrap
     * @param   len     number of bytes to wrap starting at the <var>start</var>-th one
     */
    public EncodingManager(byte[] array, int start, int len)
    {
        // The slice runs from start for len bytes. Its backing array is the whole array, and its
        // arrayOffset is start, which the methods that read the array use.
        data = ByteBuffer.wrap(array, start, len).slice();
    }

    /**
     * Creates a new <code>EncodingManager</code> with the contents of
     * the string. The string is converted to a <code>ByteBuffer</code>
     * instance using the character set <var>cs</var>.
     *
     * @param   s   the original string
     * @param   cs  the character set to use for conversion to bytes
     */
    public EncodingManager(String s, Charset cs)
    {
        data = cs.encode(s);
    }

    /**
     * Wraps a <code>ByteBuffer</code> in an <code>EncodingManager</code> instance.
     *
     * @param   bb  the <code>ByteBuffer</code> we'll be using 
     */
    public EncodingManager(ByteBuffer bb)
    {
        data = bb;
    }

    /**
     * Creates a new <code>EncodingManager</code> object by
     * reading the contents of a file.
     * The file must exist and be readable.
     *
     * @param   filename    the path to the file we read
     */
    public EncodingManager(String filename)
    {
        try
        {
            try(InputStream bstr = new BufferedInputStream(new FileInputStream(filename)))
            {
                EncodingManager emgr = new EncodingManager(bstr);
                // The InputStream constructor does the reading, and only its buffer is kept.
                data = emgr.data;
            } // try( InputStream bstr)
        } // outer try, for exceptions
        catch(IOException ex)
        {
            // Failures go to standard error rather than to handleException, and data stays null.
            System.err.println("*** EncodingManager(\""+filename+"\") fails "+ex.getLocalizedMessage());
        } // try() .. catch()
    } // EncodingManager(String)

    /**
     * Creates a new <code>EncodingManager</code> instance from the contents
     * of an <code>InputStream</code>. The <code>InputStream</code> is closed.
     *
     * @param   instr   our source <code>InputStream</code>
     */
    public EncodingManager(InputStream instr)
    {
        // The stream is read into a list of INBUFSIZE chunks so that the total length need not be
        // known in advance. The chunks are then copied into one buffer of the exact length.
        ArrayList<byte[]> buffers = new ArrayList<>(10);
        byte[] currbuf;

        buffers.add(currbuf=new byte[INBUFSIZE]);
        int bx = 0;

        try
        {
            for(;;)
            {
                int avail = instr.available();
                if( avail < 0 ) break;

                // available() may return 0 while more data is still coming. Asking for one byte
                // makes read() block until a byte or the end arrives, instead of reading zero
                // bytes forever.
                if( avail == 0 ) avail = 1;

                // A read never goes past the current chunk. A read that fills the chunk exactly
                // triggers the new chunk below.
                avail = Math.min(avail, INBUFSIZE-bx);

                int got = instr.read(currbuf, bx, avail);

                if(got<0) break;
                bx += got;

                if(bx==INBUFSIZE)
                {
                    buffers.add(currbuf=new byte[INBUFSIZE]);
                    bx = 0;
                } // if there's no room...
            } // forever, and ever

            instr.close();
        } // try
        catch (IOException ex)
        {
            // On a read error the bytes already read are kept, so apart from this message the
            // result is silently truncated.
            System.out.flush();
            int length = (buffers.size()-1)*INBUFSIZE + bx;
            System.err.println("*** EncodingManager(InputStream): truncate to "+length+" bytes");
            System.err.flush();
            System.out.flush();
        } // try() .. catch()

        // Only the last chunk is partial. For 25000 bytes there are three chunks and bx is 5000,
        // so 2*10000+5000 = 25000. For exactly 20000 bytes the third chunk is empty and bx is 0.
        int length = (buffers.size()-1)*INBUFSIZE + bx;

        // After the puts the position is at the limit, so methods that read from the start rewind
        // first.
        data = ByteBuffer.allocate(length);

        for(byte[] buf: buffers)
            data.put(buf, 0, buf==currbuf ? bx : INBUFSIZE);

    }

    /**
     * Returns our <code>ByteBuffer</code> instance.
     *
     * @return    the <code>ByteBuffer</code> instance we use
     */
    public ByteBuffer getByteBuffer()
    {
        return data;
    }

    /**
     * This class is the <code>OutputStream</code> we resort to
     * whenever we get an output stream request. It takes over the
     * hosting <code>EncodingManager</code> instance until it's closed.
     */
    public static class BBOutputStream extends OutputStream
    {
        /**
         * Bytes are kept in chunks of 1000 until close, which joins them and hands the result to
         * host.
         */
        EncodingManager host;
        ArrayList<byte[]> buffers = new ArrayList<>(10);
        byte[] buf = new byte[1000];
        int bx = 0;

        /**
         * Creates a new <code>BBOutputStream</code> out of the new data
         * in a new host <code>EncodingManager</code>.
         */
        public BBOutputStream()
        {
            host = new EncodingManager();
        }

        /**
         * Creates a new <code>BBOutputStream</code> storing new data
         * in an existing <code>EncodingManager</code> instance.
         * The old data will be lost.
         *
         * @param   h   the host <code>EncodingManager</code>
         */
        public BBOutputStream(EncodingManager h)
        {
            host = h;
        }

        /**
         * Returns the host <code>EncodingManager</code> object.
         *
         * @return  the host of this <code>BBOutputStream</code>
         */
        public EncodingManager getHost()
        {
            return host;
        }
        /**
         * When this happens we also create a new <code>ByteBuffer</code>
         * instance from the accumulated data.
         */
        @Override
        public void close()
        {
            // This counts the full chunks of 1000 plus the partial one. Writing 2500 bytes leaves
            // two full chunks and a bx of 500, giving 2500. Each close builds the array afresh
            // from the chunks, so closing twice gives the same data.
            byte[] newdata = new byte[1000*buffers.size()+bx];
            int nx= 0;

            for(byte[] b: buffers)
            {
                System.arraycopy(b, 0, newdata, nx, 1000);
                nx += 1000;
            } // loop over byte arrays

            System.arraycopy(buf, 0, newdata, nx, bx);
            host.setData(ByteBuffer.wrap(newdata));
        } // close()

        @Override
        public void write(int b)
        {
            buf[bx++] = (byte)b;

            // A full chunk is moved to the list and a fresh one is started, so buf always has room
            // for the next byte.
            if(bx==1000)
            {
                buffers.add(buf);
                buf = new byte[1000];
                bx = 0;
            }
        }

    } // inner class BBOutputStream

    /**
     * Creates an <code>OutputStream</code> to accept data to host.
     *
     * @return  an <code>OutputStream</code> to accept new bytes and
     *          store them in this object.
     */
    public OutputStream getOutputStream()
    {
        // data is null from here until the returned stream is closed. The stream's close() stores
        // the written bytes.
        setData(null);      // dispose of current contents
        return new BBOutputStream(this);
    }

    /**
     * This class wraps a <code>ByteBuffer</code> in an <code>InputStream</code>.
     */
    public static class BBInputStream extends InputStream
    {
        ByteBuffer buf;

        /**
         * Creates a <code>BBInputStream</code> instance out of a <code>ByteBuffer</code>
         * instance.
         *
         * @param   buf     the <code>ByteBuffer</code> that we use
         */
        public BBInputStream(ByteBuffer buf)
        {
            this.buf = buf;
            // Reading always starts from index 0 whatever the position was. The buffer is shared,
            // so reads move data's own position.
            buf.rewind();
        }

        @Override
        public int read() throws IOException
        {
            if(!buf.hasRemaining()) return -1;
            // Masking keeps the result in 0..255, so a byte of 0xFF is not taken for the -1 end
            // marker.
            return 0xFF&buf.get();
        }

        @Override
        public int read(byte[] bytes, int off, int len)
            throws IOException
        {
            // At the end, -1 is returned even for a zero-length request. With bytes left, a zero
            // length returns 0.
            if(!buf.hasRemaining()) return -1;
            len = Math.min(len, buf.remaining());
            buf.get(bytes, off, len);
            return len;
        } // read(byte[],int,int)
        
        @Override
        public int available() { return buf.remaining(); }

        @Override
        public void close() { } // nothing to do

        @Override
        public long skip(long n)
        {
            // The skip is clamped to 0..remaining. A negative n skips nothing, and an n past the
            // end stops at the limit.
            long skipL = Math.max(0, Math.min(n, buf.limit()-buf.position()));
            int skipped = (int) Math.min(skipL, Integer.MAX_VALUE);
            buf.position(buf.position()+skipped);
            return skipped;
        } // skip()

        @Override
        public boolean markSupported() { return true; }

        @Override
        public void mark(int readlimit)
        {
            // readlimit is ignored, and the mark holds until the buffer's mark changes. Calling
            // reset without a mark throws InvalidMarkException.
            buf.mark();
        }

        @Override
        public void reset()
        {
            buf.reset();
        }

    } // inner class BBInputStream

    /**
     * Creates an <code>InputStream</code> to read our content.
     *
     * @return  an <code>InputStream</code> from which our data can be read.
     */
    public InputStream getInputStream()
    {
        // Heap buffers are read through their backing array, from the data's start to its limit.
        // Others go through BBInputStream.
        if(data.hasArray())
            return new ByteArrayInputStream(data.array(), data.arrayOffset(), data.limit());
        else
            return new BBInputStream(data);
    }

    /**
     * Gives us a new <code>ByteBuffer</code> with data.
     *
     * @param   bb  the <code>ByteBuffer</code> to keep our data in
     */
    public void setData(ByteBuffer bb)
    {
        data = bb;
    }

    //========================================================================
    // Methods of converting the data to other forms
    //====================================================================

    /**
     * Returns the contents of the byte buffer as an <code>Image</code> instance.
     *
     * @return    the <code>Image</code> reconstructed from this <code>EncodingManager</code>.
     */
    public Image toImage()
    {
        Toolkit tk = Toolkit.getDefaultToolkit();
        return tk.createImage(toBytes());
    }

    /**
     * Returns the data of <var>this</var> object as an array of <code>byte</code>s.
     *
     * @return    the data of this <code>EncodingManager</code> in an array
     */
    public byte[] toBytes()
    {
        // Rewinding before and after means the copy always covers index 0 to the limit and the
        // position is 0 on return.
        data.rewind();
        byte[] result = new byte[data.remaining()];
        int rx = 0;
        
        while(data.remaining()>0) result[rx++] = data.get();

        data.rewind();
        return result;
    }

    /**
     * This method converts the data to a sequence of hexadecimal values 2 digits long
     * and outputs these digits in a not-very-long line. The output includes all the
     * line breaks.
     *
     * @param   os  the <code>OutputStream</code> to which to output these characters
     */
    public void printBytesInHex(OutputStream os)
    {
        try
        {
            int cnt = 0;

            // This starts from the beginning, as the other methods do, and leaves the position at
            // the limit.
            data.rewind();
            while(data.remaining()>0)
            {
                // Masking makes negative bytes give two digits, so -1 gives "ff", not "ffffffff".
                // Values below 16 give one digit and are padded, so 10 becomes "0a".
                String cs = Integer.toHexString(0xFF & data.get());

                if(cs.length()<2)
                {
                    os.write('0');
                    os.write(cs.charAt(0));
                }
                else
                {
                    os.write(cs.charAt(0));
                    os.write(cs.charAt(1));
                }

                ++cnt;

                // A space follows every 4 bytes and a line break every 32, so a full line is 8
                // groups of 8 digits.
                if(cnt%32==0)
                    os.write('\n');
                else if(cnt%4==0)
                    os.write(' ');
            }

            // This ends a partial last line. When the count is a multiple of 32, including for
            // empty data, nothing more is written.
            if(cnt%32 != 0) os.write('\n');
        } // try
        catch(IOException ex)
        {
            handleException.accept("printBytesInHex",ex);
        } // try() .. catch()
    } // printBytesInHex()

    /**
     * Writes the data of this object to a file.
     *
     * @param   filename    the name of the file the bytes are written to
     */
    public void writeToFile(String filename)
    {
        try(OutputStream outf= new BufferedOutputStream(new FileOutputStream(filename)))
        {
            writeToStream(outf);
        } // try( OutputStream outf)
        catch(IOException ex)
        {
            handleException.accept("writeToFile",ex);
        } // try() .. catch()
    } // writeToFile()

    /**
     * Writes the data of this object to the given <code>OutputStream</code>.
     * The stream is not closed.
     * If any exception occurs it's handled before return.
     *
     * @param ous   the <code>OutputStream</code> to which we're writing
     */
    public void writeToStream(OutputStream ous)
    {
        try
        {
            // rewind() sets the position to 0, so remaining() is the limit. The bytes are written
            // from the data's start in the backing array, which must exist, because array() throws
            // for buffers without one.
            ous.write(data.array(), data.arrayOffset(), data.rewind().remaining());
        }
        catch(IOException ex)
        {
            handleException.accept("writeToStream",ex);
        } // try() .. catch()
    } // writeToStream()

    /**
     * Returns a <code>String</code> object with the data of <var>this</var> with the characters
     * decoded according to the given <code>Charset</code>.
     *
     * @param   cs  the character set to use
     * @return      the <code>String</code> with the data of <var>this</var> decoded with the
     *              given character set
     */
    public String toString(Charset cs)
    {
        // Decoding starts at index 0 and consumes the buffer, leaving the position at the limit.
        // Malformed input is replaced, not reported.
        data.rewind();
        CharBuffer cb = cs.decode(data);
        return cb.toString();
    }

    /**
     * Returns a <code>String</code> created with the default character set.
     *
     * @return  the string version of this instance of <tt>EncodingManager</tt>
     */
    @Override
    public String toString()
    {
        return toString(Charset.defaultCharset());
    }

    /**
     * Retrieving the data as a string is all done through <code>Charset</code>s.
     * Returns the <code>String</code> version of data decoded from the designated
     * set <var>chset</var>. Falls back to the default character set if
     * <var>chset</var> can't be found.
     *
     * @param   chset   the name of the <code>Charset</code> to use in decoding
     *              our data
     * @return      the string with the decoded characters
     *
     */
    public String toString(String chset)
    {
        Charset cs;

        // Any failure to look up the name, including an illegal or unsupported name, falls back to
        // the default character set.
        try { cs = Charset.forName(chset); } 
        catch(Exception exception) { cs = Charset.defaultCharset(); }
        return toString(cs);
    }

    //====================================================================
    // compare two files in a brute force way
    //====================================================================


    /**
     * Compares two files for their contents.
     *
     * This will be a brute-force approach with minimal rule-making.
     * All regular bytes must match. The result is the number of line
     * endings that match in meaning but differ in form (CR/LF against
     * LF, or a CR/LF against a lone CR).
     *
     * @param   nameA   path of the first file 
     * @param   nameB   path of the second file
     * @return  the number of matching endings, or <var>-failure_reason</var>
     *
     * The return value of -1 means
     * that some regular bytes did not match or that some line endings did not
     * match.
     *
     * The return value of -2 means that one file ended before the other.
     */
    public static int compare(String nameA, String nameB)
    {
        return compare(new EncodingManager(nameA), new EncodingManager(nameB));
    } // compare(String,String)

    /**
     * Compares the data of two <code>EncodingManager</code>s.
     *
     * @param     a     one source of data
     * @param     b     the other source of data
     * @return    the comparison result, as for <code>compare(byte[],byte[])</code>
     */
    public static int compare(EncodingManager a, EncodingManager b)
    {
        return compare(a.toBytes(), b.toBytes());
    }

    /**
     * Compares a pair of byte arrays.
     *
     * @param   orig    the original bytes
     * @param   result  the new result
     * @return  the number of line endings that match in meaning but differ
     *          in form; -1 if bytes or line endings don't match;
     *          -2 if one array ends before the other
     */
    public static int compare(byte[] orig, byte[] result)
    {
        int ox = 0;
        int rx = 0;

        int success = 0;

        while(ox < orig.length && rx < result.length)
        {
            // Bytes are signed, but CR and LF are positive, so the tests against 0xA and 0xD are
            // unaffected.
            int och = orig[ox++];
            int rch = result[rx++];

            // the value is 0 if the character isn't an end of line,
            // 1 if it's a LF, 2 if it's a CR, 4 if it's a LF slot for
            // result[], and 8 if it's a CR slot.

            int oend = och==0xA ? 1 : (och==0xD ? 2 : 0);
            int rend = rch==0xA ? 4 : (rch==0xD ? 8 : 0);

            // The codes are chosen so that each pairing has its own sum: 0 is no line ends, 5 is
            // LF/LF, 6 is a CR in orig against an LF, 9 is an LF in orig against a CR, and 10 is
            // CR/CR. Any other sum (1, 2, 4 or 8) pairs a line end with an ordinary byte and
            // fails.
            switch(oend + rend)
            {
            case 0:     // neither character is an EOL
                if( och != rch) return -1;
                continue;

            case 5: // matching LFs in both files, nothing to do
                continue;

            case 6: // the original had a CR
                // The CR must be followed by an LF in orig. CR/LF against LF counts as one
                // success, and a lone CR against LF fails.
                if( ox < orig.length && orig[ox++] == 0xA ) ++success;
                else return -1;
                continue;

            case 9: // result had a CR
                // This mirrors case 6: CR/LF in result against LF in orig.
                if( rx < result.length &&  result[rx++] == 0xA) ++success;
                else return -1;
                continue;

            case 10:    // each pos had a CR
                    {
                        boolean rlf = rx < result.length && result[rx]==0xA;
                        boolean olf = ox < orig.length && orig[ox]==0xA;

                        // CR/LF against CR/LF, or a lone CR against a lone CR, is the same form.
                        // Any LFs meet as case 5 on the next pass.
                        if(rlf == olf) continue; // both alike

                        ++success;

                        // One side has CR/LF and the other a lone CR. Skipping only that side's LF
                        // keeps the two arrays aligned.
                        if(rlf) ++rx;
                        else ++ox;
                    } // only one of the files has CR/LF
                    continue;

            default:
                return -1;

            } // switch(figure out how the line endings match up)
        } // loop over characters

        // Both arrays must be used up. "a\r\nb" against "a\nb" gives 1, "ab" against "abc" gives
        // -2, and identical arrays give 0.
        return ox==orig.length && rx==result.length ? success : -2;
    } // compare() 2 byte[] arrays

    /**
     * Perform encoding (compression) on our bytes, using the designated method.
     *
     * @param   comp    the encoding method to use
     */
    public void encode(Compression comp)
    {
        switch(comp)
        {
        case BZIP2:     bzip2Encode(); break;
        case GZIP:      gzipEncode(); break;
        // The ZLIB case uses the best compression level, unlike zlibEncode(), which uses the
        // default level.
        case ZLIB:      zlibEncode(Deflater.BEST_COMPRESSION); break;
        case BASE64:    encodeBase64(); break;
        case UU:        uuencode("bogusfilename.txt"); break;
        case QP:        encodeQP(); break;
        case COMPRESS:  compressEncode(); break;
        case DEFLATE:   deflate(); break;
        case PACK200:   pack200Pack(); break;
        // Values without an encoder here, such as BZIP, leave data unchanged.
        default:    // ignore everything
        } // switch()
    } // encode(Compression)

    /**
     * Perform decoding (decompression) on our bytes using the designated
     * method.
     *
     * @param   comp    the decompression method to use
     */
    public void decode(Compression comp)
    {
        switch(comp)
        {
        case BZIP2:     bzip2Decode(); break;
        case GZIP:      gzipDecode(); break;
        case ZLIB:      zlibDecode(); break;
        case BASE64:    decodeBase64(); break;
        case UU:        uudecode(); break;
        case QP:        decodeQP(); break;
        case COMPRESS:  compressDecode(); break;
        case DEFLATE:   inflate(); break;
        case PACK200:   pack200Unpack(); break;
        // BZIP is handled only when decoding.
        case BZIP:      bzipDecode(); break;
        default:
        } // switch()
    } // decode(Compression)

    //====================================================================
    // URL encoding and decoding
    //====================================================================

    /**
     * Returns a string that's URL-encoded.
     *
     * @param   s   the original string
     * @return      <var>s</var> URL-encoded.
     */
    public static String urlEncode(String s)
    {
        try
        {
            // UTF-8 is a standard charset on every Java platform, so this catch does not run in
            // practice. If it did, s would come back unchanged.
            return URLEncoder.encode(s,"UTF-8");
        } 
        catch(UnsupportedEncodingException ex)
        {
            handleException.accept("urlEncode",ex);
        } // that's about all we can do...
        return s;
    } // urlEncode()

    /**
     * Decodes a string that was URL-encoded.
     *
     * @param   s   the URL-encoded form string
     * @return      the URL-decoded (normal) string
     */
    public static String urlDecode(String s)
    {
        try
        {
            return URLDecoder.decode(s,"UTF-8");
        } 
        catch(UnsupportedEncodingException ex)
        {
            handleException.accept("urlDecode",ex);
        }
        return s;
    }

    //================================================================
    // Byte swapping
    //================================================================

    /**
     * Swaps the successive bytes of each pair of bytes.
     * It's mostly used to correct for endianness differences
     * of 2-byte values. A trailing odd byte is left alone.
     */
    public void swapShorts()
    {
        data.rewind();
        int max = data.limit();
        // The length is rounded down to whole pairs, so a limit of 7 gives 6 and leaves the last
        // byte alone. Absolute get and put ignore the position.
        max -= max%2;

        for(int i=0; i < max; i += 2)
        {
            byte b = data.get(i);
            data.put(i, data.get(i+1));
            data.put(i+1, b);
        }
    } // swapShorts()

    /**
     * Swaps the endianness of the ints, as in, the byte order of
     * each group of four bytes. Trailing bytes of an incomplete group
     * are left alone.
     */
    public void swapInts()
    {
        data.rewind();
        int max = data.limit();
        // A limit of 10 gives 8, leaving the last two bytes alone.
        max -= max%4;

        for(int i=0; i < max; i+=4)
        {
            byte b = data.get(i);
            data.put(i, data.get(i+3));
            data.put(i+3, b);
            b = data.get(i+1);
            data.put(i+1, data.get(i+2));
            data.put(i+2, b);
        }
    } // swapInts()

    /**
     * Swaps the endianness of the longs, as in, the byte order of
     * each group of eight bytes. Trailing bytes of an incomplete group
     * are left alone.
     */
    public void swapLongs()
    {
        // A limit of 20 gives 16. Indexing is absolute, so the position is neither used nor
        // changed.
        int max = data.limit();
        max -= max%8;

        for(int i=0; i < max; i+=8)
        {
            byte b = data.get(i);
            data.put(i, data.get(i+7)); data.put(i+7, b);
            b = data.get(i+1);
            data.put(i+1, data.get(i+6)); data.put(i+6, b);
            b = data.get(i+2);
            data.put(i+2, data.get(i+5)); data.put(i+5, b);
            b = data.get(i+3);
            data.put(i+3, data.get(i+4)); data.put(i+4, b);
        }
    }

    /**
     * Swap the endianness of <var>data</var> presumed to be 4-byte floating
     * point numbers.
     */
    public void swapFloats() { swapInts(); }

    /**
     * Swap the endianness of <var>data</var> presumed to be 8-byte floating
     * point numbers.
     */
    public void swapDoubles() { swapLongs(); }

    // BZip decoding

    public void bzipDecode()
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(data.array(),data.arrayOffset(),data.rewind().remaining());
        EncodingManager emgr = new EncodingManager();
        try
        {
            OutputStream os = emgr.getOutputStream();
            new BZip().uncompressStream(bais,os);
        } 
        catch(Exception ex)
        {
            handleException.accept("bzipDecode",ex);
            // On failure, data is left unchanged.
            return;
        }
        
        setData(emgr.data);
    }

   //===============================================================
   // "compress" encoding and decoding
   //===============================================================

    /**
     * Will write the contents of this <code>EncodingManager</code> out in
     * a "compress"-compressed form.
     */
    public void compressEncode()
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(data.array(), data.arrayOffset(), data.rewind().remaining());
        EncodingManager emgr = new EncodingManager();
        
        try
        {
            // Closing ous is what stores the compressed bytes in emgr, so setData must follow this
            // block.
            try(OutputStream ous = emgr.getOutputStream())
            {
                new CompressEngine(bais, ous).compress();
                bais.close();
            }
        }
        catch(IOException ex)
        {
            handleException.accept("compressEncode",ex);
            return;
        }
        
        setData(emgr.data);
    } // compressEncode()

    /**
     * Decompresses our "compress"-compressed data and replaces our byte
     * buffer with the decompressed data.
     */
    public void compressDecode()
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(data.array(),data.arrayOffset(),data.rewind().remaining());
        EncodingManager emgr;
        
        // EncodingManager(InputStream) handles its own read errors, so this catch covers errors
        // thrown while constructing the UncompressInputStream.
        try
        {
            InputStream in = new UncompressInputStream(bais);
            emgr = new EncodingManager(in);
        }
        catch(IOException ex)
        {
            handleException.accept("compressDecode",ex);
            return;
        }
        
        setData(emgr.data);
    } // compressDecode()

    /**
     * Undoes the bzip2-compression of the data inside. The BZ2 flag bytes
     * 'BZ' are skipped if present.
     */
    public void bzip2Decode()
    {
        int startx = 0;

        if(data.get(0)=='B' && data.get(1)=='Z') startx = 2;

        ByteArrayInputStream bais =
            new ByteArrayInputStream(data.array(), data.arrayOffset()+startx, data.rewind().remaining());
        EncodingManager emgr;

        try
        {
            try(InputStream is = new CBZip2InputStream(bais))
            {
                emgr = new EncodingManager(is);
            } // try( InputStream is)
        } // outer try, for IOExceptions
        catch(IOException ex)
        {
            handleException.accept("bzip2Decode",ex);
            return;
        } // try() .. catch()
        
        setData( emgr.data );
    } // bzip2Decode()

    /**
     * Compresses our data with bzip2, preceded by the flag bytes 'BZ'.
     */
    public void bzip2Encode()
    {
        EncodingManager emgr = new EncodingManager();
        try
        {
            OutputStream os = emgr.getOutputStream();
            // 'BZ' flag bytes
            os.write('B'); os.write('Z');
            // Closing bzos also closes os, which stores the result in emgr before setData below.
            try(OutputStream bzos = new CBZip2OutputStream(os))
            {
                writeToStream(bzos);
            }
        } // try( OutputStream bzos)
        catch(IOException ex)
        {
             handleException.accept("bzip2Encode",ex);
             return;
        } // try() .. catch()

        setData(emgr.data);
    } // bzip2Encode()

    //=================================================================
    // JDK type compression - gz, zlib, etc
    //=================================================================

    /**
     * Perform a deflation operation, using a given <tt>Deflater</tt> object.
     *
     * @param   def     the deflater object
     */
    void deflateOperation(Deflater def)
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(data.array(),data.arrayOffset(),data.rewind().remaining());
        InputStream dis = new DeflaterInputStream(bais, def, INBUFSIZE);
        // Read errors are handled inside the constructor and leave a truncated result.
        EncodingManager emgr = new EncodingManager(dis);
        setData(emgr.data);
    } // deflateOperation

    /**
     * Creates a new <code>EncodingManager</code> instance by inflating our
     * array of bytes.
     *
     * @param   nowrap  <tt>true</tt> if the input stream has no header and
     *                  no footer
     */
    void inflateOperation(boolean nowrap)
    {
        InputStream bais = new ByteArrayInputStream(data.array(),data.arrayOffset(),data.rewind().remaining());

        if(nowrap)
        {
            // An Inflater in no-wrap mode may need an extra byte after the compressed data to
            // finish. These zero bytes supply it.
            byte[] extra = {0,0,0,0};
            InputStream extrais = new ByteArrayInputStream(extra);
            bais= new SequenceInputStream(bais,extrais);
        } // if a nowrap stream - add padding bytes

        // When nowrap is true the data is raw deflate, without the zlib header and Adler-32
        // trailer.
        Inflater inf = new Inflater(nowrap);
        InflaterInputStream iis = new InflaterInputStream(bais, inf, INBUFSIZE);
        EncodingManager emgr = new EncodingManager(iis);
        setData(emgr.data);
    } // inflateOperation

    /**
     * Compresses the bytes available from the ByteBuffer.
     * Uses the "no wrap" compression and the default compression level.
     */
    public void deflate() { deflate(Deflater.DEFAULT_COMPRESSION); }

    /**
     * Compresses data with a specified compression level.
     *
     * @param   level   compression level for deflation
     */
    public void deflate(int level)
    {
        // true selects no-wrap mode, giving raw deflate output with no zlib header or trailer.
        // This is the form inflate() reads.
        deflateOperation(new Deflater(level, true) );
    } // deflate(int)

    /**
     * Decompresses data assumed to be in a no-wrap format.
     * The result is created in the array of bytes.
     */
    public void inflate()
    {
        inflateOperation(true);
    } // inflate()

    /**
     * Compresses our data in ZLIB format with the default compression
     * level. The result replaces our data.
     */
    public void zlibEncode()
    {
        // false gives the zlib format, with its 2-byte header and Adler-32 trailer, matching
        // zlibDecode().
        deflateOperation(new Deflater(Deflater.DEFAULT_COMPRESSION, false));
    }

    public static final int NO_COMPRESSION = Deflater.NO_COMPRESSION;
    public static final int BEST_SPEED = Deflater.BEST_SPEED;
    public static final int BEST_COMPRESSION = Deflater.BEST_COMPRESSION;
    public static final int DEFAULT_COMPRESSION = Deflater.DEFAULT_COMPRESSION;

    /**
     * Compresses our data in ZLIB format with the specified
     * compression level. The result replaces our data.
     * 
     * @param   level   compression level for deflation
     */
    public void zlibEncode(int level)
    {
        deflateOperation(new Deflater(level,false));
    } // zlibEncode(int)

    /**
     * Decompresses our ZLIB-format data. The result replaces our data.
     */
    public void zlibDecode()
    {
        inflateOperation(false);
    } // zlibDecode()

 
    public void gzipEncode()
    {
        // The buffer is held here because getOutputStream below sets data to null.
        ByteBuffer unencoded = data;
        try
        {
            // Closing gzos closes the BBOutputStream, which replaces data with the compressed
            // bytes.
            try(GZIPOutputStream gzos = new GZIPOutputStream(getOutputStream()))
            {
                unencoded.rewind();
                while(unencoded.remaining()>0) gzos.write(unencoded.get());
                gzos.finish();
            }
        }
        catch(IOException ex)
        {
            handleException.accept("gzipEncode",ex);
        }
    }

    public void gzipDecode()
    {
        // data are in an array of bytes
        ByteArrayInputStream bais =
            new ByteArrayInputStream(data.array(), data.arrayOffset(), data.rewind().remaining());

        InputStream gzis = null;
        // The constructor reads the gzip header, so a bad header is caught here and data stays
        // unchanged. Later read errors only truncate the output.
        try { gzis = new GZIPInputStream(bais,INBUFSIZE); } 
        catch(IOException ex)
        {
            handleException.accept("gzipDecode",ex);
        }
        if(gzis==null) return;

        EncodingManager emgr = new EncodingManager(gzis);
        setData(emgr.data);
    } // gzipDecode()

    //============================================================
    // pack200
    //============================================================

    private static Map<String,String> packPropCache = null;

    private static Map<String,String> clonePPCache()
    {
        Map<String,String> p = packPropCache;

        // The cache is built once, on first use, and kept for the life of the class.
        if(p==null)
        {
            packPropCache = new HashMap<>(20);
            p = packPropCache;
            Pack200.Packer packer = Pack200.newPacker();
            p.putAll(packer.properties());
            p.put("pack.effort","7");
            p.put("pack.segment.limit","-1");
            p.put("pack.keep.file.order","false");
            p.put("pack.modification.time","latest");
            p.put("pack.deflate.hint","false");
            p.put("pack.code.attribute.LineNumberTable","strip");
        } // on first access

        // This returns the shared cached map itself, so a caller that changes it changes the
        // defaults for later calls.
        return p;       
    } // clonePPCache - private

    /**
     * Returns a <tt>HashMap</tt> object with key and value strings
     * that is different from the cached version.
     *
     * @return  a new <tt>HashMap</tt> object with the default
     *          packer properties.
     */
    public static Map<String,String> defaultPackerProperties()
    {
        Map<String,String> def = clonePPCache();
        HashMap<String,String> val= new HashMap<>(20);
        // The cache is copied, so the caller may change the result freely.
        val.putAll(def);
        return val;
    } // defaultPackerProperties()

    /**
     * Will use the default settings for a pack200 packing.
     */
    public void pack200Pack()
    {
        pack200Pack(clonePPCache());
    } // pack200Pack()

    /**
     * Pack using specified properties. A property with the value
     * "NULL" is removed from the packer's properties.
     *
     * @param   props   the set of pack properties we'll use
     */
    public void pack200Pack(Map<String,String> props)
    {
        Pack200.Packer packer= Pack200.newPacker();
        // All properties are added first, and the keys valued "NULL" are then removed, so those
        // keys end up absent from the packer's properties.
        packer.properties().putAll(props);

        for(String key: props.keySet())
            if( props.get(key).equals("NULL"))
                packer.properties().remove(key);

        ByteBuffer bb = data; // getOutputStream() replaces data
        try
        {
            OutputStream bbos;
            try(JarInputStream jarstr = new JarInputStream(
                        new ByteArrayInputStream(bb.array(),bb.arrayOffset(),bb.limit())))
            {
                bbos = getOutputStream();
                packer.pack(jarstr, bbos);
            }
            // Closing bbos stores the packed bytes in data.
            bbos.close();
        } // try(JarInputStream jarstr)
        catch(IOException ex)
        {
            // the jar is kept when packing fails
            setData(bb);
            handleException.accept("pack200Pack",ex);
        }

    } // pack200Pack(Map<String,String>)

    /**
     * Unpacks a pack200 packed EncodingManager into a jar.
     */
    public void pack200Unpack()
    {
        // data is captured here because getOutputStream sets it to null. Closing jostream
        // closes the BBOutputStream, which stores the unpacked jar in data.
        ByteBuffer encoded = data;
        try
        {
            InputStream bbis = new ByteArrayInputStream(encoded.array(),encoded.arrayOffset(),encoded.limit());
            JarOutputStream jostream = new JarOutputStream( getOutputStream());
            Pack200.Unpacker unpacker = Pack200.newUnpacker();
            unpacker.unpack(bbis, jostream);
            jostream.close();
        }
        catch(IOException ex)
        {
            // the packed data is kept when unpacking fails
            setData(encoded);
            handleException.accept("pack200Unpack",ex);
        }
    } // pack200Unpack

    //====================================================================
    // UU encoding, done in PrintableEncodings
    //====================================================================

    /**
     * Encodes the data according to uuencode rules. It uses UNIX mode
     * 0666.
     *
     * @param   fileName    the name of the file - an issue of completeness
     */
    public void uuencode(String fileName)
    {
        uuencode("666", fileName);
    } // uuencode(String)

    /**
     * Uuencodes the data suggesting the designated file name and
     * access mode.
     *
     * @param   mode        the set of access permissions
     * @param   fileName    the name of the file in the archive
     */
    public void uuencode(String mode, String fileName)
    {
        setData(PrintableEncodings.uuencode(data,mode,fileName));
    }

    /**
     * Gives the file name that would fall out of uudecoding <var>data</var>.
     *
     * @return  the name of the file contained in <var>data</var>, if any is there.
     */
    public String getUUFilename()
    {
        return PrintableEncodings.getUUFilename();
    } // getUUFilename()

    /**
     * uuDecode a file.
     */
    public void uudecode()
    {
        setData(PrintableEncodings.uudecode(data));
    } // uudecode()

    //================================================================
    // Base64
    //================================================================

    /**
     * Replaces <var>data</var> with its Base64-encoded version.
     */
    public void encodeBase64()
    {
        setData(PrintableEncodings.encodeBase64(data));
    } // encodeBase64()

    /**
     * Decodes a Base64-encoded array of bytes.
     */
    public void decodeBase64()
    {
        setData(PrintableEncodings.decodeBase64(data));
    } // decodeBase64()

    //================================================================
    // Quoted-Printable encoding
    //================================================================

    /**
     * In this instance we go through encoding the data through
     * the quoted-printable procedure.
     */
    public void encodeQP()
    {
        setData(PrintableEncodings.encodeQuotedPrintable(data));
    }

    /**
     * Decodes quoted-printable data.
     */
    public void decodeQP()
    {
        setData(PrintableEncodings.decodeQuotedPrintable(data));
    }

}
