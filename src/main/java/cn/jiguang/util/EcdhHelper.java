/*
 * Performs elliptic-curve Diffie-Hellman key agreement. generateEcKeyPair builds a local key pair
 * on a named curve, parsePublicKey turns the peer's Base64 X.509 bytes into a PublicKey, and
 * deriveSharedSecret combines the local private key with that peer key. exchangeKeys runs these
 * three steps in that order and returns the secret together with the local public key in raw and
 * Base64 form, ready to send to the peer. Every public method logs failures and returns null
 * instead of throwing, so callers must null-check each result. All methods share the fixed
 * algorithm and default-curve names held in the static fields.
 */
package cn.jiguang.util;

import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;
import cn.jiguang.control3.Logger2;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

/**
 * 椭圆曲线 Diffie-Hellman (ECDH) 密钥协商工具类。
 *
 * <p>协议流程：</p>
 * <ol>
 *   <li>使用 {@link #generateEcKeyPair()} 为本方生成椭圆曲线密钥对</li>
 *   <li>将本方的公钥 Base64 编码并发送给对端</li>
 *   <li>从对端接收对端的公钥 Base64</li>
 *   <li>使用 {@link #parsePublicKey(String)} 解析对端公钥</li>
 *   <li>使用 {@link #deriveSharedSecret(PrivateKey, PublicKey)} 推导共享密钥</li>
 *   <li>或使用 {@link #exchangeKeys(String)} 一步完成所有操作</li>
 * </ol>
 */
public class EcdhHelper {
    // 密钥算法
    private static final String keyAlgorithm       = StringDecoder.decode(new byte[]{});
    // 密钥协商算法
    private static final String agreementAlgorithm = StringDecoder.decode(new byte[]{});
    // 默认椭圆曲线名称
    private static final String curveName          = StringDecoder.decode(new byte[]{});

    private static final String fallbackCurve     = CryptoUtil.keyAlgorithm;
    private static final String fallbackAlgorithm = CryptoUtil.cipherTransform;

    /**
     * 保存共享密钥和公钥数据的结果类。
     */
    public static class KeyExchangeResult {
        /**
         * Raw output of KeyAgreement.generateSecret, not passed through any key-derivation step
         * here.
         */
        public final byte[] sharedSecret;
        /**
         * Base64 of publicKeyEncoded with NO_WRAP, so it is one line with no line breaks.
         */
        public final String publicKeyBase64;
        public final byte[] publicKeyEncoded;

        /**
         * Stores the given array references as they are; no copies are made.
         */
        public KeyExchangeResult(byte[] sharedSecret, String publicKeyBase64, byte[] publicKeyEncoded) {
            this.sharedSecret = sharedSecret;
            this.publicKeyBase64 = publicKeyBase64;
            this.publicKeyEncoded = publicKeyEncoded;
        }
    }

    /**
     * 使用默认椭圆曲线生成椭圆曲线密钥对。
     *
     * @return 新生成的 EC 密钥对，出错时返回 null
     */
    public static KeyPair generateEcKeyPair() {
        // Delegates with the fixed default curve, so the same empty-name check and error handling
        // apply.
        return generateEcKeyPair(curveName);
    }

    /**
     * 使用指定椭圆曲线生成椭圆曲线密钥对。
     *
     * @param curve 椭圆曲线名称（如 "secp256r1"、"secp384r1"）
     * @return 新生成的 EC 密钥对，出错时返回 null
     */
    public static KeyPair generateEcKeyPair(String curve) {
        String tag = XorStringCodec._se_v1("").intern();
        // A null or empty curve name is rejected before any provider lookup is attempted.
        if (curve == null || curve.isEmpty()) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern());
            return null;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm);
            ECGenParameterSpec ecSpec = new ECGenParameterSpec(curve);
            // An unsupported curve name makes initialize throw, which the catch below turns into a
            // null result.
            generator.initialize(ecSpec, new SecureRandom());
            return generator.generateKeyPair();
        } catch (Throwable th) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern() + th.getMessage(), th);
            return null;
        }
    }

    /**
     * 使用本地私钥和对端公钥推导 ECDH 共享密钥。
     *
     * @param privateKey  本地私钥
     * @param peerPublicKey  对端公钥
     * @return 推导出的共享密钥字节数组，出错时返回 null
     */
    public static byte[] deriveSharedSecret(PrivateKey privateKey, PublicKey peerPublicKey) {
        String tag = XorStringCodec._se_v1("").intern();
        if (privateKey == null || peerPublicKey == null) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern());
            return null;
        }
        try {
            KeyAgreement keyAgreement = KeyAgreement.getInstance(agreementAlgorithm);
            // Two-party ECDH has a single phase, so doPhase is called once with lastPhase true;
            // generateSecret is only valid after that last phase.
            keyAgreement.init(privateKey);
            keyAgreement.doPhase(peerPublicKey, true);
            return keyAgreement.generateSecret();
        } catch (Throwable th) {
            // Keys on different curves or of the wrong type fail in init or doPhase and land here.
            Logger2.warn(tag, XorStringCodec._se_v1("").intern() + th.getMessage(), th);
            return null;
        }
    }

    /**
     * 解析 Base64 编码的 X.509 公钥。
     *
     * @param publicKeyBase64 Base64 编码的公钥
     * @return 解析后的公钥，出错时返回 null
     */
    public static PublicKey parsePublicKey(String publicKeyBase64) {
        String tag = XorStringCodec._se_v1("").intern();
        if (publicKeyBase64 == null || publicKeyBase64.isEmpty()) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern());
            return null;
        }
        try {
            // Malformed Base64 throws IllegalArgumentException, which is caught below and yields
            // null.
            byte[] publicKeyBytes = Base64.decode(publicKeyBase64, Base64.NO_WRAP);
            // Expects the X.509 SubjectPublicKeyInfo encoding that getEncoded produces in
            // exchangeKeys, so a Base64 key sent by another instance parses here unchanged.
            X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            return keyFactory.generatePublic(spec);
        } catch (Throwable th) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern() + th.getMessage(), th);
            return null;
        }
    }

    /**
     * 完整的密钥协商操作。
     *
     * <p>此方法执行完整的密钥交换流程：
     * <ol>
     *   <li>生成本地 EC 密钥对</li>
     *   <li>解析对端公钥</li>
     *   <li>推导共享密钥</li>
     *   <li>返回共享密钥及本地公钥（含 Base64 格式）</li>
     * </ol>
     * </p>
     *
     * @param peerPublicKeyBase64 Base64 编码的对端公钥
     * @return 包含共享密钥和本地公钥的 KeyExchangeResult，出错时返回 null
     */
    public static KeyExchangeResult exchangeKeys(String peerPublicKeyBase64) {
        // The outer catch also swallows failures from the Base64 encoding step, returning null
        // without logging.
        try {
            // 步骤 1：生成本地密钥对
            KeyPair localKeyPair = generateEcKeyPair();
            String tag = XorStringCodec._se_v1("").intern();
            if (localKeyPair == null) {
                Logger2.warn(tag, XorStringCodec._se_v1("").intern());
                return null;
            }

            // 步骤 2：获取本地私钥并编码公钥
            PrivateKey localPrivate = localKeyPair.getPrivate();
            // getEncoded yields the X.509 form that parsePublicKey accepts, keeping both sides of
            // the exchange symmetric.
            byte[] localPublicBytes = localKeyPair.getPublic().getEncoded();
            String localPublicBase64 = Base64.encodeToString(localPublicBytes, Base64.NO_WRAP);

            // 步骤 3：解析对端公钥
            PublicKey peerPublicKey = parsePublicKey(peerPublicKeyBase64);
            // If the peer key is bad, the freshly generated local pair is simply discarded.
            if (peerPublicKey == null) {
                Logger2.warn(tag, XorStringCodec._se_v1("").intern());
                return null;
            }

            // 步骤 4：推导共享密钥
            byte[] sharedSecret = deriveSharedSecret(localPrivate, peerPublicKey);
            // deriveSharedSecret has already logged the cause, so no further log is written here.
            if (sharedSecret == null) {
                return null;
            }

            return new KeyExchangeResult(sharedSecret, localPublicBase64, localPublicBytes);
        } catch (Throwable th) {
            return null;
        }
    }
}
