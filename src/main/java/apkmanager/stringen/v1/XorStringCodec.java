package apkmanager.stringen.v1;

public final class XorStringCodec {
    private XorStringCodec() {}

    public static String _se_v1(String value) {
        return xorTransform(value);
    }

    public static String decode(String value) {
        return xorTransform(value);
    }

    public static String xorTransform(String value) {
        char[] chars = value.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            switch (i % 4) {
                case 0:
                    ch = (char) (ch ^ 0x88BF2B44);
                    break;
                case 1:
                    ch = (char) (ch ^ 0x11B67AFE);
                    break;
                case 2:
                    ch = (char) (ch ^ 0x66B14A68);
                    break;
                default:
                    ch = (char) (~ch);
                    break;
            }
            builder.append(ch);
        }
        return builder.toString();
    }
}
