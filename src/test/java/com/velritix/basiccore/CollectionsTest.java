package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

    @Test
    public void collectionsProgram() throws Exception {
        String shown = Programs.run("L = CREATEARRAYLIST()\nX = 10\nPUT L, X\nX = 30\nPUT L, X\nX = 20\nPUT L, X, 1\n"
                + "INNER = CREATEARRAYLIST()\nPUT INNER, X\nPUT L, INNER\n"
                + "REMOVE L, Y, 0\nGET L, Z, 1\n"
                + "PRINT GETSIZE(L); \" \"; Y; \" \"; Z; \" \"; GETTYPE(L, 0); GETTYPE(L, 2); GETOBJTYPE(L, 2)\n"
                + "Q = CREATEQUEUE()\nK = CREATESTACK()\nH = CREATEHASHTABLE()\nP = CREATESPARSEARRAY()\n"
                + "FOR I = 1 TO 2\nPUT Q, I\nPUT K, I\nNEXT I\nPUT H, X, \"k\"\nPUT P, X, 1000\n"
                + "REMOVE Q, A\nREMOVE K, B\nGET H, C, \"k\"\nGET P, D, 1000\nPRINT A; B; C; D\n"
                + "C$ = SAVECODE$(L)\nN = CREATEARRAYLIST()\nLOADCODE$(N, C$)\nGET N, M, 2\nGET M, V, 0\n"
                + "R = (C$ = SAVECODE$(N))\nPRINT R; \" \"; GETSIZE(N); \" \"; V\n");
        assertEquals("3 10 30 178\n122020\n1 3 20\n", shown);
    }

    @Test
    public void collectionReadsAreChecked() throws Exception {
        String key = Programs.run("H = CREATEHASHTABLE()\nGET H, Y, \"none\"\n");
        assertTrue(key, key.contains("Key not found in hash map"));
        String index = Programs.run("L = CREATEARRAYLIST()\nX = 1\nPUT L, X\nGET L, Y, 1\n");
        assertTrue(index, index.contains("Array index out of range"));
        String type = Programs.run("S$ = \"a\"\nC$ = SAVECODE$(S$)\nLOADCODE$(X, C$)\n");
        assertTrue(type, type.contains("Type mismatch: data types differ"));
    }

    @Test
    public void aStringArrayWithUnsetElementsSavesAndLoads() throws Exception {
        String shown = Programs.run("DIM A$(2)\nA$(0) = \"x\"\nA$(2) = \"z\"\nC$ = SAVECODE$(A$())\nDIM B$(2)\n"
                + "LOADCODE$(B$(), C$)\nPRINT B$(0); \"|\"; B$(1); \"|\"; B$(2)\n");
        assertEquals("x||z\n", shown);
    }
}
