package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

/** The signature digests PackageUtils2 offers (HashUtils' three) and the service names it checks (hidden strings). */
final class CipherConfig {
    static final String ALGORITHM_A = Constants.PRIMARY_DIGEST_ALGORITHM;
    static final String ALGORITHM_B = Constants.SECONDARY_DIGEST_ALGORITHM;
    static final String ALGORITHM_C = Constants.TERTIARY_DIGEST_ALGORITHM;
    static final String SERVICE_A = XorStringCodec._se_v1("").intern();
    static final String SERVICE_B = XorStringCodec._se_v1("").intern();
    static final String SERVICE_C = XorStringCodec._se_v1("").intern();
}
