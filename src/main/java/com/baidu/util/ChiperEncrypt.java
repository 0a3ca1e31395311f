/*
 * Wraps a set of native cipher routines behind Java methods that never let an exception or error
 * escape, and adds a SHA-1 digest built on MessageDigest. The static initializer loads the native
 * library and ignores any failure. If loading fails, each native call later throws
 * UnsatisfiedLinkError, which the wrappers turn into null, false or 0. The byte-array wrappers
 * pass data straight to their native counterpart, while the String overloads encode with the
 * caller's charset, call the byte-array version and decode its result with the same charset.
 */
package com.baidu.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ChiperEncrypt
{
    private static final String HASH_SHA1_ALGLRITHM = "SHA-1";

    /**
     * One digest shared by every encryptBySHA1 call on this object; it stays null when no SHA-1
     * provider exists, and encryptBySHA1 then returns null.
     */
    private MessageDigest sha1Util;

    protected static final native byte[] nativeB64Decode(byte[] data);

    protected static final native byte[] nativeB64Encode(byte[] data);

    protected static final native int nativeB64GetVersion();

    private final native int nativeChiperGetVersion();

    private final native boolean nativeChiperInit();

    private final native void nativeChiperDestroy();

    private final native byte[] nativeAESDecrypt(byte data[]);

    private final native byte[] nativeAESEncrypt(byte data[]);

    private final native byte[] nativeAESEncryptV2(byte data[]);

    private final native byte[] nativeAESB64Encrypt(byte data[]);

    private final native byte[] nativeAESB64EncryptV2(byte data[]);

    private final native byte[] nativeAESB64Decrypt(byte data[]);

    private final native byte[] nativeRSAEncrypt(byte data[]);

    private final native byte[] nativeRSADecrypt(byte data[]);

    private final native byte[] nativeRSAPrivateEncrypt(byte data[]);

    /**
     * The constructor calls no native method; nativeChiperInit runs only through ChiperInit.
     */
    public ChiperEncrypt()
    {
        this.initSha1Param();
    }

    private void initSha1Param()
    {
        try
        {
            this.sha1Util = MessageDigest.getInstance(HASH_SHA1_ALGLRITHM);
        }
        catch (NoSuchAlgorithmException e)
        {
            this.sha1Util = null;
        }
    }

    /**
     * Runs once at class load. A missing library raises UnsatisfiedLinkError, an Error, so
     * catching Error lets the class still load; the wrappers then map each failing native call to
     * their failure value.
     */
    static
    {
        try
        {
            System.loadLibrary("chiperencoder_v1_2_1");
        }
        catch (Exception e)
        {
        }
        catch (Error e)
        {
        }
    }

    /**
     * Synchronized with ChiperDestroy, so init and destroy on one instance never overlap. Returns
     * false both when the native call reports failure and when it throws, so callers cannot tell
     * the two apart.
     */
    public final synchronized boolean ChiperInit()
    {
        boolean bResult;
        try
        {
            bResult = this.nativeChiperInit();
        }

        catch (Exception e)
        {
            bResult = false;
        }
        catch (Error e)
        {
            bResult = false;
        }
        return bResult;
    }

    /**
     * Any failure is ignored, so the caller gets no sign of whether anything was released.
     */
    public final synchronized void ChiperDestroy()
    {
        try
        {
            this.nativeChiperDestroy();
        }
        catch (Exception e)
        {
        }
        catch (Error e)
        {
        }
    }

    /**
     * 0 doubles as the failure value when the native call throws.
     */
    public final int ChiperGetVersion()
    {
        int nVersion;
        try
        {
            nVersion = this.nativeChiperGetVersion();
        } catch (Exception e)
        {
            nVersion = 0;
        } catch (Error e)
        {
            nVersion = 0;
        }
        return nVersion;
    }

    /**
     * Every byte-array wrapper follows this pattern: call the native twin and turn any Exception
     * or Error into null, so callers must treat null as failure.
     */
    public final byte[] AESEncrypt(byte[] data)
    {
        byte[] result = null;
        try
        {
            result = this.nativeAESEncrypt(data);
        }
        catch (Exception e)
        {
            result = null;
        }
        catch(Error e)
        {
            result = null;
        }
        return result;
    }

    public final byte[] AESEncryptV2(byte[] data)
    {
        byte[] result = null;
        try
        {
            result = this.nativeAESEncryptV2(data);
        }
        catch (Exception e)
        {
            result = null;
        }
        catch(Error e)
        {
            result = null;
        }
        return result;
    }

    public final byte[] AESDecrypt(byte[] data)
    {
        byte[] result = null;
        try
        {
            result = this.nativeAESDecrypt(data);
        }
        catch (Exception e)
        {
            result = null;
        }
        catch(Error e)
        {
            result = null;
        }
        return result;
    }

    public final byte[] AESB64Encrypt(byte[] data)
    {
        byte[] result = null;
        try
        {
            result = this.nativeAESB64Encrypt(data);
        }
        catch (Exception e)
        {
            result = null;
        }
        catch(Error e)
        {
            result = null;
        }
        return result;
    }

    /**
     * Returns null for null or empty data, a null or unsupported charset, or a null native result.
     * Example: "abc" with "UTF-8" is sent as three UTF-8 bytes, and the returned bytes are read
     * back as UTF-8 text.
     */
    public final String AESB64Encrypt(String data, String charset)
    {
        String result = null;
        byte[] temp;

        // do/while(false) runs once and lets each check break straight to the single return.
        do
        {
            if (null == data)
            {
                break;
            }

            if (data.length() <= 0)
            {
                break;
            }

            if (null == charset)
            {
                break;
            }

            // Only Exception is caught here because the byte-array overload already absorbs
            // errors; this mainly covers UnsupportedEncodingException from an unknown charset
            // name.
            try
            {
                temp = this.AESB64Encrypt(data.getBytes(charset));
                if (null == temp)
                {
                    break;
                }

                result = new String(temp, charset);
            }
            catch (Exception e)
            {
                result = null;
            }
        } while (false);
        return result;
    }

    public final byte[] AESB64EncryptV2(byte[] data)
    {
        byte[] result = null;
        try
        {
            result = this.nativeAESB64EncryptV2(data);
        }
        catch (Exception e)
        {
            result = null;
        }
        catch(Error e)
        {
            result = null;
        }
        return result;
    }

    /**
     * Same steps as the String AESB64Encrypt overload, routed through the V2 native.
     */
    public final String AESB64EncryptV2(String data, String charset)
    {
        String result = null;
        byte[] temp;

        do
        {
            if (null == data)
            {
                break;
            }

            if (data.length() <= 0)
            {
                break;
            }

            if (null == charset)
            {
                break;
            }

            try
            {
                temp = this.AESB64EncryptV2(data.getBytes(charset));
                if (null == temp)
                {
                    break;
                }

                result = new String(temp, charset);
            }
            catch (Exception e)
            {
                result = null;
            }
        } while (false);
        return result;
    }

    public final byte[] AESB64Decrypt(byte[] data)
    {
        byte[] result = null;
        try
        {
            result = this.nativeAESB64Decrypt(data);
        }
        catch (Exception e)
        {
            result = null;
        }
        catch(Error e)
        {
            result = null;
        }
        return result;
    }

    /**
     * The input text is encoded with the charset before decryption and the result decoded with the
     * same charset, so both must agree with how the data was produced.
     */
    public final String AESB64Decrypt(String data, String charset)
    {
        String result = null;
        byte[] temp;

        do
        {
            if (null == data)
            {
                break;
            }

            if (data.length() <= 0)
            {
                break;
            }

            if (null == charset)
            {
                break;
            }

            try
            {
                temp = this.AESB64Decrypt(data.getBytes(charset));
                if (null == temp)
                {
                    break;
                }

                result = new String(temp, charset);
            }
            catch (Exception e)
            {
                result = null;
            }

        } while (false);
        return result;
    }

    public final byte[] RSAEncrypt(byte[] data)
    {
        byte[] result = null;
        try
        {
            result = this.nativeRSAEncrypt(data);
        }
        catch (Exception e)
        {
            result = null;
        }
        catch (Error e)
        {
            result = null;
        }
        return result;
    }

    /**
     * Returns the 20-byte SHA-1 digest of data, or null without a digest instance. digest() resets
     * the shared instance, so each call hashes only its own input; calls are not synchronized.
     */
    public final byte[] encryptBySHA1(byte[] data)
    {
        byte[] result = null;
        do
        {
            if (null == this.sha1Util)
            {
                break;
            }

            this.sha1Util.update(data);
            result = this.sha1Util.digest();
        }
        while (false);
        return result;
    }

    /**
     * True only when both arrays have equal length and equal content; any two byte arrays can be
     * compared, not just digests.
     */
    public final boolean isSha1ValueEqual(byte[] src, byte[] com)
    {
        boolean result = false;
        result = MessageDigest.isEqual(src, com);
        return result;
    }

    public final byte[] decryptByRSAPublic(byte[] data)
    {
        byte[] result = null;
        try
        {
            result = this.nativeRSADecrypt(data);
        }
        catch (Exception e)
        {
            result = null;
        }
        catch(Error e)
        {
            result = null;
        }
        return result;
    }
}
