package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {

    private static final String SETUP = "ORIENTATION 1\nGAMEENGINE ON, 320, 480\nB = CREATEBITMAP(64, 32)\n"
            + "T = GENTILESET(B, 32, 32)\nA = GENTILEATLAS(256, 256)\nGENMAPTOATLAS A, T, 0, 0\nGENLOADATLAS A\n"
            + "S = GENSPRITE(T, 1)\nGENADDSPRITE S, 0\n";

    /** Starts the engine and writes m.tmx up to its tile layer; each test adds the rest of the map. */
    private static final String MAP_START = "ORIENTATION 1\nGAMEENGINE ON, 320, 480\nOPEN 1, \"m.tmx\", \"w\"\n"
            + "WRITELN 1, \"<map orientation='orthogonal' width='3' height='2' tilewidth='32' tileheight='16'>"
            + "<layer name='a' width='3' height='2'><data encoding='csv'>1,2,1,2,1,0</data></layer>";

    @Test
    public void spritesMoveCollideAndKeepTheirTimersAsFramesPass() throws Exception {
        String shown = Programs.run(SETUP + "R = GENCLONESPRITE(S)\nGENADDSPRITE R, 0\n"
                + "GENMOVESPRITETOXY S, 50, 100\nGENMOVESPRITETOXY R, 250, 100\n"
                + "GENSETSPRITECOLLISION S, ON\nGENSETSPRITECOLLISION R, ON\nSETONGENSPRITECOLLISIONSUB S, HIT()\n"
                + "GENSETSPRITEMAXHITPOINTS S, 100\nGENSETSPRITEHITPOINTS S, 80\nGENSETSPRITETIMERA S, 60000\n"
                + "GENSETSPRITEVELOCITYXY S, 400, 0\n"
                + "PRINT GENGETSPRITECENTERX(S); \" \"; GENGETSPRITEUNSCALEDWIDTH(S); \" \"; GENGETSPRITEVELOCITY(S); \" \"; "
                + "GENGETSPRITEVELOCITYX(S); \" \"; GENGETSPRITEMAXHITPOINTS(S); \" \"; "
                + "ISGENSPRITETIMERAACTIVE(S); ISGENSPRITETIMERAEXPIRED(S)\n"
                + "DO\n  WAIT 50\nLOOP UNTIL GENGETSPRITEVELOCITYX(R) > 0\nGAMEENGINE OFF\n"
                + "SUB HIT(P, Q)\n  PRINT \"hit \"; GENGETSPRITEVELOCITYX(Q)\nEND SUB\n");
        // The bounce passes S's velocity on to R before the sub runs.
        assertEquals("50 32 400 400 100 10\nhit 400\n", shown);
    }

    @Test
    public void aScaledSpriteStaysInPlaceWhenSavedLoadedOrCloned() throws Exception {
        String shown = Programs.run(SETUP + "GENMOVESPRITETOXY S, 50, 100\nGENSETSPRITESCALE S, 2, 2\n"
                + "C$ = SAVECODE$(S)\nLOADCODE$(R, C$)\nK = GENCLONESPRITE(S)\n"
                + "PRINT GENGETSPRITEX(S); GENGETSPRITEX(R); GENGETSPRITEX(K); \" \"; GENGETSPRITECENTERX(R); GENGETSPRITECENTERX(K)\n"
                + "GAMEENGINE OFF\n");
        assertEquals("181818 5050\n", shown);
    }

    @Test
    public void theEngineNeedsAnOrientationAndSpritesAValidLayer() throws Exception {
        String shown = Programs.run("GAMEENGINE ON, 320, 480\n", "Exit");
        assertTrue(shown, shown.contains("Orientation must be set to portrait or landscape"));
        shown = Programs.run(SETUP + "GENADDSPRITE S, 99\n", "Exit");
        assertTrue(shown, shown.contains("Invalid layer"));
    }

    @Test
    public void aTmxMapLoadsAndItsBackgroundKeepsTheRotationPivotSet() throws Exception {
        String shown = Programs.run(MAP_START + "</map>\"\nCLOSE 1\n"
                + "M = GENBACKGROUND(5, \"m.tmx\")\nPRINT GENGETBACKGROUNDWIDTH(M); \"x\"; GENGETBACKGROUNDHEIGHT(M); \" \"; "
                + "GENGETBACKGROUNDROTPIVOTX(M); \",\"; GENGETBACKGROUNDROTPIVOTY(M)\n"
                + "GENSETBACKGROUNDROTPIVOT M, 10, 20\nPRINT GENGETBACKGROUNDROTPIVOTX(M); \",\"; GENGETBACKGROUNDROTPIVOTY(M)\n"
                + "GAMEENGINE OFF\n");
        // The pivot starts at the map's centre.
        assertEquals("96x32 48,16\n10,20\n", shown);
    }

    @Test
    public void spritesTurnTheShortWayHoldNoNegativeEnergyAndAnimateOnce() throws Exception {
        String shown = Programs.run(SETUP + "GENROTATESPRITETO S, 270, 200\nGENSETSPRITEHITPOINTS S, 0\n"
                + "GENINCSPRITEHITPOINTS S, -10\nGENANIMATESPRITE S, 0, 1, 50, 0\nWAIT 600\n"
                + "PRINT GENGETSPRITEROTATION(S); \" \"; GENGETSPRITEHITPOINTS(S); \" \"; GENGETSPRITETILE(S)\nGAMEENGINE OFF\n");
        assertEquals("270 0 1\n", shown);
    }

    @Test
    public void aTmxMapWithAPointObjectLoads() throws Exception {
        String shown = Programs.run(MAP_START
                + "<objectgroup name='o'><object name='p' x='5' y='6'/></objectgroup></map>\"\nCLOSE 1\n"
                + "M = GENBACKGROUND(5, \"m.tmx\")\nPRINT GENGETBACKGROUNDWIDTH(M)\nGAMEENGINE OFF\n");
        assertEquals("96\n", shown);
    }
}
