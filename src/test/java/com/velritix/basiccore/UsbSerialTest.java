package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbSerialTest.AnsweringUsbManager.class)
public class UsbSerialTest {

    /** The system's permission dialog, answered with allow or deny. */
    @Implements(UsbManager.class)
    public static class AnsweringUsbManager extends ShadowUsbManager {
        static boolean allow;

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) throws Exception {
            if (allow) grantPermission(device);
            pi.send(RuntimeEnvironment.getApplication(), 0, new Intent()
                    .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, allow));
        }
    }

    @Before
    public void plugInTheAdapter() {
        // A new process: the port class takes this test's UsbManager.
        UsbSerialPort.usbManager = null;
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1027, 24577, 0, 0, 0, "FTDI", "FT232R",
                "1.0", new UsbConfiguration[0], "A1B2C3", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "A1B2C3";
                    }
                });
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, false);
    }

    @Test
    public void opensAfterPermissionAndTalksThroughTheLoopback() throws Exception {
        AnsweringUsbManager.allow = true;
        String shown = Programs.run(String.join("\n",
                "D$() = USBGETDEVICES$()",
                "N$ = USBGETFIRSTDEVICE$()",
                "PRINT D$(0); \"|\"; N$; \"|\"; USBGETVENDORID(N$); \"|\"; USBGETPRODUCTID(N$); \"|\"; USBGETDRIVERNAME$(N$)",
                "USBOPEN 1, N$, 9600, 8, 1, 0, 2000",
                "PRINT USBGETSTATE(1)",
                "USBSETDTR 1, 1",
                "USBSETRTS 1, 0",
                "PRINT USBGETCD(1); USBGETCTS(1); USBGETDSR(1); USBGETDTR(1); USBGETRI(1)",
                "USBWRITE 1, \"ab\"",
                "USBWRITELN 1, \"c\"",
                "USBWRITEUTF 1, \"Gr\u00fc\u00dfe\"",
                "USBWRITE 1, \"xyz\"",
                "USBREADLN 1, A$",
                "USBREADUTF 1, B$",
                "USBREAD 1, C$, 2",
                "PRINT A$; \"|\"; B$; \"|\"; C$; \"|\"; USBGETSIZE(1); \"|\"; USBGETERROR$(1)",
                "USBCLOSE 1",
                "PRINT USBGETSTATE(1)", ""));
        assertEquals("/dev/bus/usb/001/002|/dev/bus/usb/001/002|1027|24577|A1B2C3\n1\n10110\n"
                + "abc|Gr\u00fc\u00dfe|xy|1|\n0\n", shown);
    }

    @Test
    public void aDeniedPermissionAndABadPortNumberAreReported() throws Exception {
        AnsweringUsbManager.allow = false;
        String shown = Programs.run("USBOPEN 1, USBGETFIRSTDEVICE$(), 9600, 8, 1, 0\n"
                + "PRINT USBGETSTATE(1); USBGETERROR$(1); \"|\"\nUSBOPEN 2, \"/dev/bus/usb/001/009\", 9600, 8, 1, 0\n"
                + "PRINT USBGETSTATE(2); USBGETERROR$(2); \"|\"\nUSBCLOSE 11\n");
        // No device by that name: no permission is asked, the open fails at once.
        assertTrue(shown, shown.startsWith("0Permission Denied |\n2No Permission|\n"));
        assertTrue(shown, shown.contains("Invalid USB connection number"));
    }
}
