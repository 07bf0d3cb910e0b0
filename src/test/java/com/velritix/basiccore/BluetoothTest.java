package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    @Test
    public void connectsWritesAndReadsLinesAndBytes() throws Exception {
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(paired).setName("Peer");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        // The peer: once channel 1 is connected it sends its 16 bytes into the socket (the program
        // waits for them all), and it stays alive until the program ends (a pipe whose writer is
        // gone breaks).
        AtomicReference<BluetoothSocket> socket = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Thread peer = new Thread(() -> {
            try {
                BluetoothConnection c;
                while (Run.bluetoothConnections == null || (c = Run.bluetoothConnections[0]) == null || !c.isConnected()) Thread.sleep(5);
                socket.set(c.socket);
                shadowOf(c.socket).getInputStreamFeeder().write("ab\r\nGr\u00fc\u00dfe\nxyz!".getBytes(StandardCharsets.UTF_8));
                done.await();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        peer.start();
        String shown;
        try {
            shown = Programs.run(String.join("\n",
                    "BLUETOOTH ON",
                    "P$() = BTGETPAIRED$(\";\")",
                    "PRINT P$(0)",
                    "BTCONNECT 1, \"00:11:22:33:44:55\", 3000",
                    "DO",
                    "  WAIT 10",
                    "LOOP UNTIL BTGETSTATE(1) = 4",
                    "DO",
                    "  WAIT 10",
                    "LOOP UNTIL BTGETSIZE(1) >= 16",
                    "BTWRITE 1, \"x\"",
                    "BTWRITELN 1, \"ping\"",
                    "BTWRITEUTF 1, \"\u00e9\"",
                    "BTREADLN 1, A$",
                    "BTREADUTF 1, B$",
                    "BTREAD 1, C$, 2",
                    "PRINT A$; \"|\"; B$; \"|\"; C$; \"|\"; BTGETSIZE(1); \"|\"; BTREAD$(1); \"|\"; BTGETADDRESS$(1)",
                    "BTCLOSE 1",
                    "PRINT BTGETSTATE(1)", ""));
        } finally {
            done.countDown();
        }
        assertEquals("Peer;00:11:22:33:44:55\nab|Gr\u00fc\u00dfe|xy|2|z!|00:11:22:33:44:55\n1\n", shown);
        java.io.InputStream sent = shadowOf(socket.get()).getOutputStreamSink();
        assertEquals("xping\n\u00e9\n", new String(sent.readNBytes(sent.available()), StandardCharsets.UTF_8));
    }

    @Test
    public void withoutAnAdapterBluetoothIsNotAvailable() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        String shown = Programs.run("PRINT BTGETSTATE(1); BTGETERROR$(1)\nBTLISTEN 1\n");
        assertTrue(shown, shown.startsWith("0No Bluetooth Adapter\n"));
        assertTrue(shown, shown.contains("Bluetooth is not available"));
    }

    @Test
    public void aMalformedAddressIsRefused() throws Exception {
        String shown = Programs.run("BLUETOOTH ON\nBTCONNECT 1, \"nonsense\"\n");
        assertTrue(shown, shown.contains("Invalid Bluetooth address"));
    }
}
