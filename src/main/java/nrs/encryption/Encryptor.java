/*
 * Runs data through a padded Blowfish-CBC cipher, encrypting or decrypting as chosen in the
 * constructor, and sends the result either to a target stream set with setOutputStream or to an
 * internal byte buffer. Call init() before writing so the counters are reset and the buffer
 * exists. Every write variant turns its input into a whole array and passes it to callCipher,
 * which emits only completed blocks. close() calls doFinal(), which emits the last padded block,
 * flushes and closes the target stream, and marks the run finished until init() is called again.
 * getDigest hashes a byte phrase with a chosen algorithm.
 */
package nrs.encryption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.TigerDigest;
import org.bouncycastle.crypto.digests.WhirlpoolDigest;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class Encryptor extends OutputStream
{
    public enum DIGEST
    {
        MD5,
        SHA1,
        SHA256,
        SHA512,
        Tiger,
        Whirlpool
    }

    /**
     * Lists cipher choices; the cipher built in this class is always Blowfish in CBC mode with
     * padding.
     */
    public enum CRYPT_ALGORITHM
    {
        AES128,
        AES256,
        Blowfish
    }

    private PaddedBufferedBlockCipher cipher;
    private KeyParameter key;

    private OutputStream stream = null;
    private int size = 0;
    private int olen = 0;
    private byte [] tmpresult;
    /**
     * Set by doFinal so a second doFinal or close adds no further final block; only init() clears
     * it.
     */
    private boolean finished = false;

    /**
     * Receives the output when no target stream is set; init() creates it and close() drops it.
     */
    private ByteArrayOutputStream result = null;

    private static final Logger log = Logger.getLogger(Encryptor.class.getName());

    /** Creates a new instance of Encryptor */
    public Encryptor(byte [] password, boolean encrypt)
    {
        log.entering("Encryptor","Encryptor(password, encrypt)",encrypt);

        cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
        key = new KeyParameter(password.clone());
        // The key is a copy of the password bytes; encrypt selects encryption when true and
        // decryption when false.
        cipher.init(encrypt,key);

        log.exiting("Encryptor","Encryptor()");
    }

    public void init()
    {
        log.entering("Encryptor","init");
        size = 0;
        olen = 0;
        finished = false;
        result = new ByteArrayOutputStream();
        log.exiting("Encryptor","init");
    }

    public void setOutputStream(OutputStream stream)
    {
        this.stream = stream;
    }

    @Override
    public void write(byte [] b) throws IOException
    {
        log.entering("Encryptor","write(byte[])");

        try
        {
            callCipher(b);
        }
        catch (CryptoException cex)
        {
            throw new IOException(cex);
        }
    }

    @Override
    public void write(byte [] b, int off, int len) throws IOException
    {
        log.entering("Encryptor","write(byte[], int, int)");

        try
        {
            byte [] tmpbytes = new byte[len];
            // Copy the slice so callCipher can process the whole array from index 0.
            System.arraycopy(b, off, tmpbytes, 0, len);
            callCipher(tmpbytes);
        }
        catch (CryptoException cex)
        {
            throw new IOException(cex);
        }
    }

    @Override
    public void write(int b) throws IOException
    {
        log.entering("Encryptor","write(int)");

        byte [] bytes = {(byte) b};

        try
        {
            callCipher(bytes);
        }
        catch (CryptoException cex)
        {
            throw new IOException(cex);
        }
    }

    /**
     * Does nothing: bytes the cipher still holds cannot be emitted before doFinal, and the target
     * stream is flushed only there.
     */
    @Override
    public void flush() throws IOException
    {
    }

    @Override
    public void close() throws IOException
    {
        log.entering("Encryptor","close");

        try
        {
            doFinal();
        }
        catch (CryptoException cex)
        {
            throw new IOException(cex);
        }

        size = 0;
        olen = 0;
        result = null;
    }

    public void callCipher(byte [] data) throws CryptoException, IOException
    {
        log.entering("Encryptor","callCipher");

        // Example when encrypting: with 3 bytes already held, writing 10 gives an output size of
        // 16, but processBytes emits only the 8 bytes of the one completed block and keeps 5.
        size = cipher.getOutputSize(data.length);
        tmpresult = new byte[size];
        olen = cipher.processBytes(data,0,data.length,tmpresult,0);

        if (stream!=null)
            stream.write(tmpresult,0,olen);
        else
            result.write(tmpresult,0,olen);

        log.exiting("Encryptor","callCipher");
    }

    public void doFinal() throws CryptoException, IOException
    {
        log.entering("Encryptor","doFinal");

        if (!finished)
        {
            // When encrypting with nothing held, this is 8, one whole block of padding; the
            // cipher's doFinal also resets it, so after init() the same key starts a fresh
            // message.
            tmpresult = new byte[cipher.getOutputSize(0)];
            olen = cipher.doFinal(tmpresult,0);
            if (stream!=null)
            {
                stream.write(tmpresult,0,olen);
                stream.flush();
                // The target stream is closed here, so it cannot take output from a later run.
                stream.close();
            }
            else
            {
                if (olen>0)
                {
                    byte [] tmp = new byte[olen];
                    System.arraycopy(tmpresult,0,tmp,0,olen);
                    tmpresult = tmp;
                }

                result.write(tmpresult,0,olen);
            }

            finished = true;
        }
        log.exiting("Encryptor","doFinal");
    }

    public static byte [] getDigest(byte [] phrase)
    {
        return getDigest(phrase,DIGEST.MD5);
    }

    public static byte [] getDigest(byte [] phrase, DIGEST digestType)
    {
        log.entering("Encryptor","getDigest",digestType);

        Digest digest;

        // MD5 is the default branch, which the one-argument overload also uses.
        switch (digestType)
        {
            case SHA1:
            {
                digest = new SHA1Digest();
                break;
            }
            case SHA256:
            {
                digest = new SHA256Digest();
                break;
            }
            case SHA512:
            {
                digest = new SHA512Digest();
                break;
            }
            case Tiger:
            {
                digest = new TigerDigest();
                break;
            }
            case Whirlpool:
            {
                digest = new WhirlpoolDigest();
                break;
            }
            default:
            {
                digest = new MD5Digest();
                break;
            }
        }

        digest.update(phrase,0,phrase.length);

        // The output length follows the algorithm, for example 16 bytes for MD5 and 64 for SHA512.
        byte [] out = new byte[digest.getDigestSize()];
        digest.doFinal(out,0);

        log.exiting("Encryptor","getDigest");

        return out;
    }
}
