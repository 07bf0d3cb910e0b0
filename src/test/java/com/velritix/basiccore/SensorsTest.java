package com.velritix.basiccore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {

    /** Sensor types (accelerometer, magnetic field, orientation, gyroscope, light, pressure, proximity, ambient temperature). */
    private static final int[] TYPES = {1, 2, 3, 4, 5, 6, 8, 13};

    @Test
    public void readsEachSensorTheLocationAndTheBatteryFromTheirOwnFields() throws Exception {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("status", 2).putExtra("level", 57).putExtra("scale", 100)
                .putExtra("temperature", 253).putExtra("voltage", 3912));
        Sensor[] sensors = new Sensor[TYPES.length];
        SensorManager sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        for (int i = 0; i < TYPES.length; i++) {
            sensors[i] = ShadowSensor.newInstance(TYPES[i]);
            shadowOf(sensors[i]).setName("sensor" + TYPES[i]);
            shadowOf(sensorManager).addSensor(sensors[i]);
        }
        String program = "SENSORS ON\nGPS ON\nINPUT R$\n"
                + "A() = GETACCELEROMETER()\nM() = GETMAGNETICFIELD()\nO() = GETORIENTATION()\nG() = GETGYROSCOPE()\n"
                + "PRINT A(0); \",\"; M(1); \",\"; O(2); \",\"; G(0)\n"
                + "PRINT GETLIGHT(); \",\"; GETPRESSURE(); \",\"; GETPROXIMITY(); \",\"; GETTEMPERATURE()\n"
                + "S$() = GETSENSORS()\nPRINT S$(0); \",\"; S$(7)\n"
                + "PRINT GETLATITUDE(); \",\"; GETLONGITUDE(); \",\"; GETALTITUDE(); \",\"; GETSPEED(); \",\"; GETBEARING(); \",\"; "
                + "GETGPSACCURACY(); \",\"; GETGPSTIME(); \",\"; GETGPSSTATUS(); \",\"; GETGPSPROVIDER$()\n"
                + "PRINT GETBATTERYSTATUS(); \",\"; GETBATTERYLEVEL(); \",\"; GETBATTERYSCALE(); \",\"; GETBATTERYTEMP(); \",\"; GETBATTERYVOLTS()\n"
                + "SENSORS OFF\nGPS OFF\n";
        File source = new File(Files.createTempDirectory("bas").toFile(), "test.bas");
        Files.write(source.toPath(), program.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // The hardware reports while the program waits at its INPUT, after SENSORS ON and GPS ON.
        BufferedReader hardware = new BufferedReader(new StringReader("")) {
            @Override
            public String readLine() {
                SensorManager manager = ReflectionHelpers.getStaticField(Run.class, "sensorManager");
                for (int i = 0; i < TYPES.length; i++) {
                    float v = TYPES[i];
                    shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                            .setSensor(sensors[i]).setValues(new float[] {v, v + 0.5f, v + 0.25f}).build());
                }
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(48.5);
                fix.setLongitude(9.25);
                fix.setAltitude(320);
                fix.setSpeed(2.5f);
                fix.setBearing(90);
                fix.setAccuracy(4);
                fix.setTime(1700000000000L);
                LocationManager locations = ReflectionHelpers.getStaticField(Run.class, "locationManager");
                shadowOf(locations).simulateLocation(fix);
                return "go";
            }
        };
        new Host(hardware, new PrintStream(shown, true, "UTF-8")).run(source.getAbsolutePath(), null, 20000);
        String out = shown.toString("UTF-8");
        assertTrue(out, out.contains("1,2.5,3.25,4\n5,6,8,13\nsensor1,sensor13\n"));
        assertTrue(out, out.contains("48.5,9.25,320,2.5,90,4,1700000000000,4,gps\n2,57,100,25.3,3.912\n"));
        // SENSORS OFF and GPS OFF let the hardware go.
        SensorManager manager = ReflectionHelpers.getStaticField(Run.class, "sensorManager");
        assertTrue(shadowOf(manager).getListeners().isEmpty());
    }

    @Test
    public void readingASensorNeedsSensorsOnAndGpsNeedsAProvider() throws Exception {
        String shown = Programs.run("A() = GETACCELEROMETER()\nPRINT \"not here\"\n");
        assertTrue(shown, shown.contains("Sensors are not on") && !shown.contains("not here"));
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(false);
        shown = Programs.run("GPS ON\nPRINT \"not here\"\n");
        assertTrue(shown, shown.contains("Unable to start GPS") && !shown.contains("not here"));
    }
}
