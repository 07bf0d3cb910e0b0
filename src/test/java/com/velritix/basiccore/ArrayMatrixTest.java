package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArrayMatrixTest {

    @Test
    public void arrayAndMatrixProgram() throws Exception {
        String shown = Programs.run("A() = [5, 3, 9, 1]\n"
                + "B() = SORT(A())\n"
                + "PRINT ARRSUM(A()); \" \"; B(0); B(3); \" \"; ARRCHR$(ARRASCII(\"Hi\") + 1)\n"
                + "M() = {{4, 2}, {2, 3}}\n"
                + "P() = MATMULT(M(), MATINVERSE(M()))\n"
                + "PRINT MATDET(M()); \" \"; P(0,0); P(0,1); P(1,0); P(1,1); \" \"; MATNORM1(M())\n"
                + "L = MATLU(M())\n"
                + "X() = MATLUSOLVE(L, {{8}, {7}})\n"
                + "S = MATSVD(M())\n"
                + "PRINT X(0,0); \" \"; X(1,0); \" \"; MATSVDRANK(S); \" \"; ISMATCHOLSPD(MATCHOL(M()))\n");
        assertEquals("18 19 Ij\n8 1001 6\n1.25 1.5 2 1\n", shown);
    }

    @Test
    public void scalarOperandIsOneFactorAndShapesMustAgree() throws Exception {
        String shown = Programs.run("A() = [5, 3]\nK = 3\nW() = A() * K + A() - 1\nPRINT W(0); \" \"; W(1)\n"
                + "W() = A() + [1, 2, 3]\n");
        assertTrue(shown, shown.startsWith("19 11\n"));
        assertTrue(shown, shown.contains("Invalid array dimensions"));
    }

    @Test
    public void matrixArgumentsAreChecked() throws Exception {
        String flat = Programs.run("V() = [1, 2]\nPRINT MATDET(V())\n");
        assertTrue(flat, flat.contains("Matrix must be two-dimensional"));
        String singular = Programs.run("I() = MATINVERSE({{1, 2}, {2, 4}})\n");
        assertTrue(singular, singular.contains("Invalid matrix parameters"));
    }

    @Test
    public void unsetStringElementsJoinAsEmptyText() throws Exception {
        String shown = Programs.run("DIM N$(1)\nN$(0) = \"a\"\nM$() = N$() + \"x\"\nPRINT M$(0); \",\"; M$(1)\n");
        assertEquals("ax,x\n", shown);
    }
}
