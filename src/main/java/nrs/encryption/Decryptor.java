/*
 * Wraps an input stream of Blowfish-CBC ciphertext and returns the plaintext with its padding
 * removed. Each bulk read first drains bytes kept in decryptBuffer from an earlier call, and only
 * then reads up to len more ciphertext bytes from the wrapped stream. The cipher holds back at
 * least one block until the wrapped stream ends, so a read may return 0. At end of input, doFinal
 * strips the padding, and doFinalCalled ends the stream once the leftovers are gone.
 */
package nrs.encryption;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class Decryptor extends FilterInputStream
{
    private PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
    private KeyParameter key;

    private int olen;
    private byte [] tmpresult;

    /**
     * Plaintext the cipher produced beyond what the caller asked for, kept for the next read;
     * decryptBufferSize counts its valid bytes from index 0.
     */
    private byte [] decryptBuffer;
    private int decryptBufferSize;
    private boolean doFinalCalled;

    private static final Logger log = Logger.getLogger(Decryptor.class.getName());

    /** Creates a new instance of Decryptor */
    public Decryptor(InputStream is, byte [] password)
    {
        super(is);

        // The key is a copy of the password bytes; init(false) puts the cipher in decryption mode.
        key = new KeyParameter(password.clone());
        cipher.init(false,key);
        decryptBuffer = new byte [256];
    }

    @Override
    public int read() throws IOException
    {
        log.entering("Decryptor","read()");
        byte [] single = new byte[1];
        int n;
        // a read may yield no deciphered bytes yet while the cipher buffers a block
        do
        {
            n = read(single);
        }
        while (n==0);
        return (n<0 ? -1 : single[0] & 0xFF);
    }

    @Override
    public int read(byte [] b) throws IOException
    {
        log.entering("Decryptor","read(byte[])");
        return read(b,0,b.length);
    }

    @Override
    public int read(byte [] b, int off, int len) throws IOException
    {
        log.entering("Decryptor","read(byte[], int, int)");

        if (doFinalCalled && decryptBufferSize==0)
            return -1;

        // First return data that is already deciphered
        if (decryptBufferSize>0)
        {
            int dsize = (decryptBufferSize>len?len:decryptBufferSize);
            log.log(Level.FINEST,"Returning buffered data: {0} bytes",dsize);
            System.arraycopy(decryptBuffer, 0, b, off, dsize);

            // Move the undelivered tail to the front so the buffer always starts at index 0.
            if (dsize<decryptBufferSize)
                System.arraycopy(decryptBuffer, dsize, decryptBuffer, 0, decryptBufferSize-dsize);

            decryptBufferSize -= dsize;

            log.exiting("Decryptor","read(byte[], int, int)",dsize);
            return dsize;
        }

        byte [] encrypted = new byte [len];

        int bread = in.read(encrypted,0,len);

        try
        {
            // Example with one-byte reads: the first eight bytes fill a Blowfish block and yield
            // nothing, and the ninth releases 8 plaintext bytes, so 1 is returned and 7 go to
            // decryptBuffer.
            if (bread>0)
            {
                tmpresult = new byte[cipher.getOutputSize(len)];
                olen = cipher.processBytes(encrypted,0,bread,tmpresult,0);
                log.log(Level.FINEST,"Deciphered {0} bytes",olen);
            }
            else
            {
                // The wrapped stream is exhausted: doFinal decrypts the held block and removes its
                // padding, and bad padding or length surfaces as a CryptoException.
                olen = cipher.doFinal(tmpresult,0);
                if (olen>0)
                {
                    byte [] tmp = new byte [olen];
                    System.arraycopy(tmpresult,0,tmp,0,olen);
                    tmpresult = tmp;
                }
                doFinalCalled = true;
            }
            

            int dsize = (olen>len?len:olen);

            System.arraycopy(tmpresult, 0, b, off, dsize);

            // Bytes past len are kept, and the following call returns them before touching the
            // wrapped stream.
            if (olen>len)
            {
                System.arraycopy(tmpresult, len, decryptBuffer, 0, olen-len);
                decryptBufferSize = olen-len;
            }

            log.exiting("Decryptor","read(byte[], int, int)",dsize);
            return dsize;
        }
        catch (CryptoException cex)
        {
            log.log(Level.SEVERE,"Cannot decrypt stream",cex);
            throw new IOException(cex);
        }
    }

    @Override
    public boolean markSupported()
    {
        return false;
    }

    @Override
    public int available() throws IOException
    {
        // An estimate that counts the cipher's held bytes plus the wrapped stream's available
        // bytes, before padding is removed.
        return cipher.getOutputSize(in.available());
    }

}
