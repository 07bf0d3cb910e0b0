package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqlTest {

    @Test
    public void insertsUpdatesQueriesAndDeletes() throws Exception {
        String shown = Programs.run("SQLOPEN 1, \"t.db\"\nSQLADDTABLE 1, \"p\", \"name\", \"age\"\n"
                + "SQLINSERT 1, \"p\", \"name\", \"Ann\", \"age\", \"30\"\n"
                + "SQLINSERTI 1, \"p\", \"name;age\", \"Bob;25\", \";\"\n"
                + "SQLUPDATE 1, \"p\", \"name = 'Bob'\", \"age\", \"26\"\n"
                + "Q = SQLQUERY(1, \"p\", \"\", \"age\", \"name\", \"age\")\n"
                + "PRINT SQLGETRECCOUNT(Q); SQLGETSTRING$(Q, 0); SQLGETINT(Q, 1)\n"
                + "PRINT SQLNEXT(Q); SQLGETSTRING$(Q, 0); SQLNEXT(Q)\n"
                + "SQLCLOSECURSOR Q\nSQLDELETE 1, \"p\", \"age > 28\"\n"
                + "R = SQLQUERYRAW(1, \"SELECT COUNT(*) FROM p\")\nPRINT SQLGETINT(R, 0)\nSQLCLOSE 1\n");
        assertEquals("2Bob26\n1Ann0\n1\n", shown);
    }

    @Test
    public void badSqlAndClosedCursorsAreReported() throws Exception {
        String shown = Programs.run("SQLOPEN 1, \"e.db\"\nSQLEXEC 1, \"CREATE TABLE\"\n", "Exit");
        assertTrue(shown, shown.contains("SQL execute error") && shown.contains("incomplete input"));
        shown = Programs.run("SQLOPEN 1, \"e.db\"\nQ = SQLQUERYRAW(1, \"SELECT 1\")\nSQLCLOSECURSOR Q\n"
                + "PRINT SQLGETSTRING$(Q, 0)\n", "Exit");
        assertTrue(shown, shown.contains("SQL cursor is not open"));
    }
}
