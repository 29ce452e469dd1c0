package cn.jiguang.commons.config;

/** The digest algorithms of the three digest holders. */
final class Constants {
    static final String PRIMARY_DIGEST_ALGORITHM = "MD5";
    static final String SECONDARY_DIGEST_ALGORITHM = "SHA-1";
    static final String TERTIARY_DIGEST_ALGORITHM = "SHA-256";
}
