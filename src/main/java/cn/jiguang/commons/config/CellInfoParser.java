/*
 * Turns one Android CellInfo into a RecordInfo holding signal strength, cell id, area code, MCC,
 * MNC, operator code and operator name, or returns null when nothing usable is found.
 * parseCellInfo picks a branch by the concrete CellInfo subtype and reads identity and signal
 * through the platform getters. Each raw number passes through a check helper that turns platform
 * sentinels and out-of-range values into 0. An operator code is then built from MCC and MNC if
 * none was set, and a record whose four identifiers are all 0 is dropped.
 */
package cn.jiguang.commons.config;

import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.Locale;

public final class CellInfoParser {

    /**
     * Keeps readings within -140..0 dBm. Integer.MAX_VALUE, the platform's unavailable marker,
     * becomes 0, as does anything outside that range, so 0 means unknown rather than a real
     * reading; for example -95 stays -95 and 5 becomes 0.
     */
    private static int checkDbm(int dbm) {
        if (dbm == Integer.MAX_VALUE || dbm == Integer.MIN_VALUE) {
            return 0;
        }
        if (dbm < -140 || dbm > 0) {
            return 0;
        }
        return dbm;
    }

    // NR cell ids may use 36 bits, the other radio types 28 bits
    private static long checkCellId(long cellId, boolean canBig) {
        // Sentinel and negative ids become 0 before the bit limit applies. With canBig false,
        // 0x10000000 (268435456) becomes 0 while 0xFFFFFFF passes; with canBig true, values up to
        // 0xFFFFFFFFF (68719476735) pass.
        if (cellId == -1 || cellId == Integer.MAX_VALUE || cellId == Long.MAX_VALUE || cellId == Integer.MIN_VALUE || cellId == Long.MIN_VALUE) {
            return 0;
        }
        if (cellId < 0) {
            return 0;
        }
        if (canBig) {
            if (cellId > 0xFFFFFFFFFL) {
                return 0;
            }
        } else if (cellId > 0xFFFFFFF) {
            return 0;
        }
        return cellId;
    }

    /**
     * Valid MCCs are 1..999. -1, Integer.MAX_VALUE, zero, negatives and anything above 999 all
     * return 0, which later code reads as no MCC.
     */
    private static int checkMcc(int mcc) {
        if (mcc == Integer.MAX_VALUE || mcc == -1) {
            return 0;
        }
        if (mcc <= 0) {
            return 0;
        }
        if (mcc > 999) {
            return 0;
        }
        return mcc;
    }

    /**
     * Unlike checkMcc, 0 passes through unchanged here. Only negatives, the sentinels and values
     * above 999 become 0.
     */
    private static int checkMnc(int mnc) {
        if (mnc == Integer.MAX_VALUE || mnc == -1) {
            return 0;
        }
        if (mnc < 0) {
            return 0;
        }
        if (mnc > 999) {
            return 0;
        }
        return mnc;
    }

    /**
     * Used for the GSM, WCDMA and TD-SCDMA LAC, the LTE TAC and the CDMA network id. Each must fit
     * 16 bits (0..65535), otherwise it becomes 0.
     */
    private static int checkLac(int lac) {
        if (lac == -1 || lac == Integer.MAX_VALUE || lac == Integer.MIN_VALUE) {
            return 0;
        }
        if (lac < 0 || lac > 0xFFFF) {
            return 0;
        }
        return lac;
    }

    /**
     * Takes the string forms of MCC and MNC that exist from API 28. Empty or null strings give 0,
     * and non-empty ones are parsed without range checks. operatorCode is their concatenation only
     * when both are present, so "460" and "01" give mcc 460, mnc 1 and operatorCode "46001",
     * keeping the leading zero that the int loses.
     */
    private static void setMccMnc(RecordInfo record, String mccStr, String mncStr) {
        try {
            if (!TextUtils.isEmpty(mccStr)) {
                record.mcc = Integer.parseInt(mccStr);
            } else {
                record.mcc = 0;
            }
            if (!TextUtils.isEmpty(mncStr)) {
                record.mnc = Integer.parseInt(mncStr);
            } else {
                record.mnc = 0;
            }
            if (mccStr != null && !mccStr.isEmpty() && mncStr != null && !mncStr.isEmpty()) {
                record.operatorCode = mccStr + mncStr;
            } else {
                record.operatorCode = "";
            }
        } catch (NumberFormatException e) {
            // A non-numeric string zeroes both codes. operatorCode may be left unset in that case,
            // and parseCellInfo later turns it into an empty string.
            record.mcc = 0;
            record.mnc = 0;
        }
    }

    /**
     * Returns an empty string instead of null so callers can store the result directly;
     * surrounding whitespace is removed.
     */
    private static String trimOperatorName(CharSequence operatorName) {
        if (operatorName == null || TextUtils.isEmpty(operatorName.toString())) {
            return "";
        }
        return operatorName.toString().trim();
    }

    /**
     * Returns null for null input, for any throwable raised while reading the platform objects,
     * and for records whose mcc, mnc, areaCode and cellId are all 0. A subtype that matches no
     * branch, such as CellInfoNr below API 29, leaves the record as constructed but still goes
     * through the fallback and final checks.
     */
    public static RecordInfo parseCellInfo(CellInfo cellInfo) {
        if (cellInfo == null) {
            return null;
        }
        RecordInfo record = new RecordInfo();
        try {
            if (cellInfo instanceof CellInfoGsm) {
                CellInfoGsm gsmCell = (CellInfoGsm) cellInfo;
                android.telephony.CellSignalStrengthGsm signalGsm = gsmCell.getCellSignalStrength();
                android.telephony.CellIdentityGsm identityGsm = gsmCell.getCellIdentity();
                record.dbm = checkDbm(signalGsm.getDbm());
                record.cellId = checkCellId(identityGsm.getCid(), false);
                record.areaCode = checkLac(identityGsm.getLac());
                // getMccString and getMncString exist only from API 28. Older releases use the int
                // getters, which is why those values go through the range checks instead.
                if (android.os.Build.VERSION.SDK_INT >= 28) {
                    setMccMnc(record, identityGsm.getMccString(), identityGsm.getMncString());
                } else {
                    record.mcc = checkMcc(identityGsm.getMcc());
                    record.mnc = checkMnc(identityGsm.getMnc());
                }
                record.radioGroup = XorStringCodec._se_v1("").intern();
                record.radioType = XorStringCodec._se_v1("").intern();
                if (android.os.Build.VERSION.SDK_INT >= 28) {
                    record.operatorName = trimOperatorName(identityGsm.getOperatorAlphaLong());
                }
            } else if (cellInfo instanceof CellInfoLte) {
                CellInfoLte lteCell = (CellInfoLte) cellInfo;
                android.telephony.CellSignalStrengthLte signalLte = lteCell.getCellSignalStrength();
                android.telephony.CellIdentityLte identityLte = lteCell.getCellIdentity();
                record.dbm = checkDbm(signalLte.getDbm());
                record.cellId = checkCellId(identityLte.getCi(), false);
                record.areaCode = checkLac(identityLte.getTac());
                if (android.os.Build.VERSION.SDK_INT >= 28) {
                    setMccMnc(record, identityLte.getMccString(), identityLte.getMncString());
                } else {
                    record.mcc = checkMcc(identityLte.getMcc());
                    record.mnc = checkMnc(identityLte.getMnc());
                }
                record.radioGroup = XorStringCodec._se_v1("").intern();
                record.radioType = XorStringCodec._se_v1("").intern();
                if (android.os.Build.VERSION.SDK_INT >= 28) {
                    record.operatorName = trimOperatorName(identityLte.getOperatorAlphaLong());
                }
            } else if (cellInfo instanceof CellInfoWcdma) {
                CellInfoWcdma wcdmaCell = (CellInfoWcdma) cellInfo;
                android.telephony.CellSignalStrengthWcdma signalWcdma = wcdmaCell.getCellSignalStrength();
                android.telephony.CellIdentityWcdma identityWcdma = wcdmaCell.getCellIdentity();
                record.dbm = checkDbm(signalWcdma.getDbm());
                record.cellId = checkCellId(identityWcdma.getCid(), false);
                record.areaCode = checkLac(identityWcdma.getLac());
                if (android.os.Build.VERSION.SDK_INT >= 28) {
                    setMccMnc(record, identityWcdma.getMccString(), identityWcdma.getMncString());
                } else {
                    record.mcc = checkMcc(identityWcdma.getMcc());
                    record.mnc = checkMnc(identityWcdma.getMnc());
                }
                record.radioGroup = XorStringCodec._se_v1("").intern();
                record.radioType = XorStringCodec._se_v1("").intern();
                if (android.os.Build.VERSION.SDK_INT >= 28) {
                    record.operatorName = trimOperatorName(identityWcdma.getOperatorAlphaLong());
                }
            } else if (cellInfo instanceof CellInfoCdma) {
                CellInfoCdma cdmaCell = (CellInfoCdma) cellInfo;
                android.telephony.CellSignalStrengthCdma signalCdma = cdmaCell.getCellSignalStrength();
                android.telephony.CellIdentityCdma identityCdma = cdmaCell.getCellIdentity();
                record.dbm = checkDbm(signalCdma.getDbm());
                // CDMA has no MCC or MNC, so the base station id is stored as the cell id and the
                // network id as the area code. operatorCode is set empty, so the fallback below
                // sees mcc 0 and leaves it empty.
                record.cellId = checkCellId(identityCdma.getBasestationId(), false);
                record.areaCode = checkLac(identityCdma.getNetworkId());
                record.mcc = 0;
                record.mnc = 0;
                record.radioGroup = XorStringCodec._se_v1("").intern();
                record.radioType = XorStringCodec._se_v1("").intern();
                if (android.os.Build.VERSION.SDK_INT >= 28) {
                    record.operatorName = trimOperatorName(identityCdma.getOperatorAlphaLong());
                }
                record.operatorCode = "";
            } else if (android.os.Build.VERSION.SDK_INT >= 29 && cellInfo instanceof CellInfoNr) {
                CellInfoNr nrCell = (CellInfoNr) cellInfo;
                android.telephony.CellSignalStrength signalNr = nrCell.getCellSignalStrength();
                android.telephony.CellIdentityNr identityNr = (android.telephony.CellIdentityNr) nrCell.getCellIdentity();
                record.dbm = checkDbm(signalNr.getDbm());
                // NR ids use the 36-bit limit. The NR TAC may take 24 bits (up to 16777215) rather
                // than the 16 that checkLac allows, so it is checked inline.
                record.cellId = checkCellId(identityNr.getNci(), true);
                int tac = identityNr.getTac();
                if (tac == Integer.MAX_VALUE || tac < 0 || tac > 0xFFFFFF) {
                    tac = 0;
                }
                record.areaCode = tac;
                setMccMnc(record, identityNr.getMccString(), identityNr.getMncString());
                record.radioGroup = XorStringCodec._se_v1("").intern();
                record.radioType = XorStringCodec._se_v1("").intern();
                record.operatorName = trimOperatorName(identityNr.getOperatorAlphaLong());
            } else if (android.os.Build.VERSION.SDK_INT >= 29 && cellInfo instanceof CellInfoTdscdma) {
                CellInfoTdscdma tdCell = (CellInfoTdscdma) cellInfo;
                android.telephony.CellSignalStrength signalTd = tdCell.getCellSignalStrength();
                android.telephony.CellIdentityTdscdma identityTd = tdCell.getCellIdentity();
                record.dbm = checkDbm(signalTd.getDbm());
                record.cellId = checkCellId(identityTd.getCid(), false);
                record.areaCode = checkLac(identityTd.getLac());
                setMccMnc(record, identityTd.getMccString(), identityTd.getMncString());
                record.radioGroup = XorStringCodec._se_v1("").intern();
                record.radioType = XorStringCodec._se_v1("").intern();
                record.operatorName = trimOperatorName(identityTd.getOperatorAlphaLong());
            }
            // Guarantees a non-null operatorCode for the emptiness test below, covering branches
            // where setMccMnc never set it.
            if (record.operatorCode == null) {
                record.operatorCode = "";
            }
        } catch (Throwable e) {
            // Any throwable, including a missing method on an older platform, discards the whole
            // record.
            return null;
        }
        // Runs only when no code came from the string getters, that is before API 28 or after a
        // parse failure. mcc must be positive and mnc non-negative. MCC 460 gets its own format,
        // with MNC 11 mapped to a fixed value. Any other MCC is formatted alone and the MNC
        // appended as plain digits, so mcc 310, mnc 260 yields the formatted 310 followed by
        // "260".
        if (TextUtils.isEmpty(record.operatorCode)) {
            int mcc = record.mcc;
            int mnc = record.mnc;
            String formattedMcc = "";
            if (mcc > 0 && mnc >= 0) {
                if (mcc == 460) {
                    if (mnc == 11) {
                        formattedMcc = XorStringCodec._se_v1("").intern();
                    } else {
                        formattedMcc = String.format(Locale.US, XorStringCodec._se_v1("").intern(), mcc, mnc);
                    }
                } else {
                    formattedMcc = String.format(Locale.US, XorStringCodec._se_v1("").intern(), mcc) + mnc;
                }
            }
            record.operatorCode = formattedMcc;
        }
        // A record with no MCC, MNC, area code or cell id identifies nothing and is discarded,
        // even if dbm and operatorName are set.
        if (record.mcc == 0 && record.mnc == 0 && record.areaCode == 0 && record.cellId == 0) {
            return null;
        }
        return record;
    }
}
