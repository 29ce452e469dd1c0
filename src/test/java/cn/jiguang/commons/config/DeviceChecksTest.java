/*
 * Robolectric tests of two parsers. DeviceClassifier sets a ReportInfo source type from a
 * Bluetooth class, 10 for a smart phone and 20 for a laptop. CellInfoParser turns an LTE cell into
 * a RecordInfo with numeric mcc, mnc, cell id and area code, and returns null for a cell built
 * with no identity.
 */
package cn.jiguang.commons.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.telephony.CellInfoLte;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest {
    /**
     * BluetoothClass has no public constructor that takes an int, so the class bits are written
     * into a Parcel and read back through CREATOR.
     */
    private static BluetoothClass bluetoothClass(int value) {
        Parcel p = Parcel.obtain();
        p.writeInt(value);
        // Rewinds to the start so createFromParcel reads the int that was just written.
        p.setDataPosition(0);
        BluetoothClass c = BluetoothClass.CREATOR.createFromParcel(p);
        p.recycle();
        return c;
    }

    @Test
    public void bluetoothDeviceIsClassifiedByItsClass() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        ReportInfo info = new ReportInfo();
        DeviceClassifier.classify(info, device, bluetoothClass(BluetoothClass.Device.PHONE_SMART));
        assertEquals(10, info.getSourceType());
        // Reusing the same info object shows that a second classify overwrites the earlier source
        // type.
        DeviceClassifier.classify(info, device, bluetoothClass(BluetoothClass.Device.COMPUTER_LAPTOP));
        assertEquals(20, info.getSourceType());
    }

    @Test
    public void lteCellIsParsedAndAnEmptyCellDropped() {
        CellInfoLte lte = CellInfoLteBuilder.newBuilder().setCellIdentity(
                CellIdentityLteBuilder.newBuilder().setMcc("262").setMnc("01").setCi(4711).setTac(42).build()).build();
        RecordInfo record = CellInfoParser.parseCellInfo(lte);
        assertEquals(262, record.mcc);
        // The MNC string "01" is parsed as a number, which drops the leading zero and gives 1.
        assertEquals(1, record.mnc);
        assertEquals(4711L, record.cellId);
        assertEquals(42, record.areaCode);

        assertNull(CellInfoParser.parseCellInfo(CellInfoLteBuilder.newBuilder().build()));
    }
}
