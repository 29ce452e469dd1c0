/*
 * Maps a classic Bluetooth device's major class and full class onto a numeric source type stored
 * on ReportInfo. The codes follow the major class: audio/video 1–8, phone 10–12, computer 20–24,
 * peripheral 30–36, imaging 40, wearable 50, toy 60, health 70. Within computer, phone,
 * audio/video and peripheral, an unlisted minor class falls to that group's default code. A major
 * class with no case leaves the incoming source type unchanged. A debug log records the state
 * before the mapping and the result after it.
 */
package cn.jiguang.commons.config;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import apkmanager.stringen.v1.XorStringCodec;

public final class DeviceClassifier {


    public static void classify(ReportInfo sourceInfo,BluetoothDevice device,BluetoothClass deviceClass){
        String tag= XorStringCodec.xorTransform("").intern();
        // If any argument is null, a warning is logged and sourceInfo stays untouched.
        if(sourceInfo==null||device==null||deviceClass==null){
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern());
            return;
        }
        int majorDeviceClass= deviceClass.getMajorDeviceClass();
        // getDeviceClass returns the full class, major bits included, so the inner switches
        // compare against combined values. For example, 1344 is the peripheral major 1280 plus 64.
        int deviceClass2= deviceClass.getDeviceClass();
        // Logs the address, both class values and the incoming source type before anything
        // changes.
        Logger3.logDebug(tag, String.format(XorStringCodec.xorTransform("").intern(), device.getAddress(),majorDeviceClass,deviceClass2,sourceInfo.getSourceType()));
        switch (majorDeviceClass){
            case BluetoothClass.Device.Major.COMPUTER:
                switch (deviceClass2){
                    case BluetoothClass.Device.COMPUTER_LAPTOP:
                        sourceInfo.setSourceType(20);
                        break;
                    case BluetoothClass.Device.COMPUTER_DESKTOP:
                        sourceInfo.setSourceType(21);
                        break;
                    case BluetoothClass.Device.COMPUTER_SERVER:
                        sourceInfo.setSourceType(22);
                        break;
                    case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
                        sourceInfo.setSourceType(23);
                        break;
                    default:
                        // Any other computer minor class gets the catch-all code 24.
                        sourceInfo.setSourceType(24);
                        break;
                }
                break;
            case BluetoothClass.Device.Major.PHONE:
                switch (deviceClass2){
                    case BluetoothClass.Device.PHONE_SMART:
                        sourceInfo.setSourceType(10);
                        break;
                    case BluetoothClass.Device.PHONE_CELLULAR:
                        sourceInfo.setSourceType(11);
                        break;
                    default:
                        // Phones that are neither smart nor cellular get 12.
                        sourceInfo.setSourceType(12);
                        break;
                }
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                switch (deviceClass2){
                    case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                        sourceInfo.setSourceType(1);
                        break;
                    case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                        sourceInfo.setSourceType(2);
                        break;
                    case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                        sourceInfo.setSourceType(3);
                        break;
                    case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                        sourceInfo.setSourceType(4);
                        break;
                    case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                        sourceInfo.setSourceType(5);
                        break;
                    case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                        sourceInfo.setSourceType(6);
                        break;
                    case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                        sourceInfo.setSourceType(7);
                        break;
                    default:
                        sourceInfo.setSourceType(8);
                        break;
                }
                break;
            case BluetoothClass.Device.Major.PERIPHERAL:
                // peripheral minor classes: keyboard+pointing, keyboard, pointing, joystick, gamepad, remote control
                switch (deviceClass2){
                    // 1472 is 1280 + 64 + 128, which combines the bits of the 1344 and 1408 cases,
                    // so it gets its own code, 32.
                    case 1472:
                        sourceInfo.setSourceType(32);
                        break;
                    case 1344:
                        sourceInfo.setSourceType(30);
                        break;
                    case 1408:
                        sourceInfo.setSourceType(31);
                        break;
                    case 1284:
                    case 1288:
                        sourceInfo.setSourceType(33);
                        Logger3.logDebug(tag,String.format(XorStringCodec.xorTransform("").intern(),majorDeviceClass,deviceClass2,sourceInfo.getSourceType()));
                        // Logs inside the case and returns, which skips the shared log at the end.
                        // Only one result log is written either way.
                        return;
                    case 1292:
                        sourceInfo.setSourceType(35);
                        break;
                    default:
                        // Peripheral classes not listed get 36.
                        sourceInfo.setSourceType(36);
                        break;
                }
                break;
            case BluetoothClass.Device.Major.IMAGING:
                // Imaging, wearable, toy and health each get one code whatever their minor class.
                sourceInfo.setSourceType(40);
                break;
            case BluetoothClass.Device.Major.WEARABLE:
                sourceInfo.setSourceType(50);
                break;
            case BluetoothClass.Device.Major.TOY:
                sourceInfo.setSourceType(60);
                break;
            case BluetoothClass.Device.Major.HEALTH:
                sourceInfo.setSourceType(70);
                break;
            default:
                // Logs the unchanged source type and returns without assigning one.
                Logger3.logDebug(tag, String.format(XorStringCodec.xorTransform("").intern(),majorDeviceClass,deviceClass2, sourceInfo.getSourceType()));
                return;
        }
        Logger3.logDebug(tag,String.format(XorStringCodec.xorTransform("").intern(),majorDeviceClass,deviceClass2, sourceInfo.getSourceType()));
    }


}
