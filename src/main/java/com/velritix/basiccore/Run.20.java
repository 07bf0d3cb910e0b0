/*
 * Runs statements of an interpreted program inside an Android activity. The email statements read
 * their arguments from the token stream. They either hand an intent to another app or build a mail
 * session that is sent on a new thread, and they return a status code to the caller. The parser
 * methods form a recursive-descent chain: parseComparison calls parseAdditive, which calls
 * parseMultiplicative, which calls evalExpression, so logical operators bind loosest and
 * multiplicative ones tightest. All of them share static cursor state (currentToken, charPos,
 * lineIndex, programLines), which expect advances, and an error slot read through hasError that
 * each level checks after every sub-call so a failure unwinds with a 0 or false result.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Toast;
import com.velritix.basiccore.engine.Engine;
import java.util.ArrayList;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.internet.MimeBodyPart;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {
    /**
     * Last recorded error code; the operator loops read it directly to turn an object type
     * mismatch into its in-expression variant.
     */
    static int errorCode = 0;
    static Context context;
    /**
     * Static holder for the mail session built by sendEmailWithAccount, so the session outlives
     * the call that returns -3 after starting the send thread.
     */
    static MailSession canvasHolder;
    /**
     * Shared Variable used as the result target of sendEmailWithAccount; it is replaced with a
     * fresh instance on each call.
     */
    static VariableAccessor currentVariable = null;
    private static String sourceText = null;
    static FileHelper[] fileHandles;
    static BluetoothConnection[] statements;
    private static long fixedScale = 1000000;
    private static int callDepth = 0;
    private static int blockDepth = 0;
    static Variable returnValue = null;
    /**
     * Looks up variable entries by the index that follows a variable type token, and describes a
     * missing variable for error messages.
     */
    static VariableStore memory = null;
    /**
     * Joined as basePath2/subDir/name, together with subDir, and passed through normalizePath to
     * locate email attachments.
     */
    static String basePath2 = "";
    static String subDir = "";
    /**
     * Source lines being parsed; parseNumber slices number text from programLines[lineIndex].text
     * between two charPos values.
     */
    private static ProgramLine[] programLines = null;
    private static int lineIndex = 0;
    private static int charPos = 0;
    /**
     * Code of the token under the parse cursor; the parser methods branch on it, and expect moves
     * past it, as parseVariableRef shows by reading it again after each expect.
     */
    private static int currentToken = 0;
    static Resources resources = null;
    private Engine engine;

    /**
     * Parses six string arguments (To, CC, BCC, subject, text, attachments) separated by token 44
     * and sends them to an installed email app through an intent. Returns -3 when the app was
     * launched and its result is awaited, -2 on a pending parse error or a launch failure, and -4
     * when no address is given.
     */
    private int sendEmail() {
        int ret;

        expect(10095);
        String email = evalString();
        expect(44);
        String email_cc = evalString();
        expect(44);
        String email_bcc = evalString();
        expect(44);
        String subject = evalString();
        expect(44);
        String text = evalString();
        expect(44);
        String attachments = evalString();

        // At least one of To, CC or BCC must be non-empty; otherwise ERR_NOEMAILADDRESS is set and
        // -4 returned.
        if ((email.length() > 0) || (email_cc.length() > 0) || (email_bcc.length() > 0)) {
            // Errors left by evalString are only checked here, after all six arguments were read,
            // and they give -2 without any further error being set.
            if (hasError() == false) {
                int cnt = 0;
                try {
                    Intent emailIntent;
                    // The attachment count picks the intent action: more than one field needs
                    // ACTION_SEND_MULTIPLE with a list of URIs, because ACTION_SEND carries a
                    // single EXTRA_STREAM.
                    cnt = DelimitedText.countFields(attachments, ',');
                    if (cnt > 1) {
                        // Attach multiple files 
                        emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    } else {
                        // Attach a single file 
                        emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    }
                    if (email.length() > 0) {
                        // Each address argument is comma-separated text split by splitCsv before
                        // it goes into the EXTRA_EMAIL, EXTRA_CC or EXTRA_BCC extra.
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, splitCsv(email));
                    }
                    if (email_cc.length() > 0) {
                        emailIntent.putExtra(android.content.Intent.EXTRA_CC, splitCsv(email_cc));
                    }
                    if (email_bcc.length() > 0) {
                        emailIntent.putExtra(Intent.EXTRA_BCC, splitCsv(email_bcc));
                    }
                    if (subject.length() > 0) {
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    }
                    if (text.length() > 0) {
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                    }
                    if (cnt == 1) {
                        // Attach a single file 
                        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + FileHelper.normalizePath(basePath2 + "/" + subDir + "/" + attachments)));
                    } else if (cnt > 1) {
                        // Attach multiple files 
                        ArrayList<Uri> uris = toFileUris(attachments);
                        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    }
                    emailIntent.setType("plain/text");
                    // The request code 42420005 identifies this launch when its result is
                    // delivered to the activity.
                    startActivityForResult(emailIntent, 42420005);
                    //  Wait for the activity result
                    return -3;

                } catch (Exception e) {
                    // startActivityForResult throws ActivityNotFoundException when no app handles
                    // the intent; any exception here shows a toast and yields -2 without setting
                    // an interpreter error.
                    Toast.makeText(Run.context, resources.getString(R.string.email_app_not_installed), Toast.LENGTH_LONG).show();
                    ret = -2;
                }

            } else {
                ret = -2;
            }
        } else {
            setError(R.string.ERR_NOEMAILADDRESS, null);
            ret = -4;
        }
        return ret;
    }

    /**
     * Parses seven strings (username, password, From, To, subject, body, attachments) and a result
     * variable, validates them, builds a MailSession and starts EmailSendTask on a new thread.
     * Returns -3 when the send was started, -2 if building the message threw, and -4 for every
     * validation or parse failure.
     */
    private int sendEmailWithAccount() {
        int ret = -4;
        String subject = "";
        String body = "";
        String attachments = "";

        expect(10096);
        String emailUsername = evalString();
        expect(44);
        String emailPassword = evalString();
        expect(44);
        String emailFrom = evalString();
        expect(44);
        String emailTo = evalString();
        expect(44);
        subject = evalString();
        expect(44);
        body = evalString();
        expect(44);
        attachments = evalString();
        // Unlike in sendEmail, the string arguments end with another separator followed by a
        // variable reference.
        expect(44);

        currentVariable = new VariableAccessor();

        // With allowNull true, parseVariableRef creates an undeclared variable instead of failing;
        // a false result already carries its error and leaves ret at -4.
        if (parseVariableRef(currentVariable, true)) {
            if (currentVariable.isConstant()) {
                setError(R.string.ERR_CONSTANTVARIABLE, null);
            } else {
                // Only a variable holding value type 1003 can receive the result. It is zeroed
                // before the remaining checks, so it reads 0 even if validation then fails.
                if (currentVariable.value.type != 1003) {
                    setError(R.string.ERR_INCORRECTEMAILRESULT, null);
                } else {
                    currentVariable.setDouble(0);
                    // Required fields are checked in the order username, password, From, To, and
                    // only the first empty one is reported.
                    if (emailUsername.length() <= 0) {
                        setError(R.string.ERR_NOEMAILUSERNAME, null);
                    } else {
                        if (emailPassword.length() <= 0) {
                            setError(R.string.ERR_NOEMAILPASSWORD, null);
                        } else {
                            if (emailFrom.length() <= 0) {
                                setError(R.string.ERR_NOEMAILFROM, null);
                            } else {
                                if (emailTo.length() <= 0) {
                                    setError(R.string.ERR_NOEMAILADDRESS, null);
                                } else {
                                    // A failure left by the earlier evalString calls stops the
                                    // send here and still returns -4.
                                    if (hasError() == false) {
                                        try {
                                            // The new session is kept in the static canvasHolder
                                            // and replaces any previous one.
                                            canvasHolder = new MailSession(emailUsername, emailPassword);
                                            canvasHolder.attachments = splitCsv(emailTo);
                                            canvasHolder.recipient = emailFrom;
                                            if (subject.length() > 0) {
                                                canvasHolder.subject = subject;
                                            }
                                            if (body.length() > 0) {
                                                canvasHolder.body = body;
                                            }
                                            if (attachments.length() > 0) {
                                                // Each comma-separated attachment becomes a
                                                // MimeBodyPart backed by a FileDataSource on
                                                // basePath2/subDir/name and is added through
                                                // session.properties.addBodyPart; the part's file
                                                // name is set to the full normalized path.
                                                int cnt = DelimitedText.countFields(attachments, ',');
                                                MailSession session;
                                                for (int i = 0; i < cnt; i++) {
                                                    session = canvasHolder;
                                                    String file = FileHelper.normalizePath(basePath2 + "/" + subDir + "/" + DelimitedText.getField(attachments, i, ','));
                                                    BodyPart part = new MimeBodyPart();
                                                    FileDataSource source = new FileDataSource(file);
                                                    DataHandler handler = new DataHandler(source);
                                                    part.setDataHandler(handler);
                                                    part.setFileName(file);
                                                    session.properties.addBodyPart(part);
                                                }
                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(Run.context, resources.getString(R.string.email_could_not_be_sent), Toast.LENGTH_LONG).show();
                                            return -2;
                                        }
                                        // Sending runs on a separate thread that is given this
                                        // activity, so this method returns -3 at once and the
                                        // outcome is not known when it returns.
                                        Thread thread = new Thread(new EmailSendTask(this));
                                        thread.start();
                                        //  Wait for the send result
                                        ret = -3;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

//////////////////////////////////  Parser Methods  //////////////////////////////////////////////////////////

    private boolean parseVariableRef(VariableAccessor var, boolean allowNull) {
        if (var == null) {
            setError(R.string.error_out_of_memory_variable, null);
            return false;
        }
        int startToken = 0;
        var.reset();
        // The type token is remembered before expect moves past it, because currentToken then
        // holds the entry index.
        startToken = currentToken;

        expect(currentToken);
        int entryIndex = currentToken;
        expect(currentToken);
        // The entry may be null for a variable never assigned; each case below decides whether
        // that is an error.
        var.setValue(memory.getEntry(entryIndex));

        switch (startToken) {
            // Cases 1002 and 1003 take no indices. With allowNull set, a missing 1003 entry is
            // filled from getStoredNumber and a missing 1002 entry from createValue.
            case 1002:
            case 1003:
                if (var.value == null) {
                    if (allowNull == false) {
                        setError(R.string.ERR_NOSUCHVARIABLE, memory.describeVariableAt(entryIndex, lineIndex));
                        return false;
                    } else {
                        if (startToken == 1003) {
                            var.setValue(getStoredNumber(entryIndex));
                        } else {
                            var.setValue(createValue(entryIndex));
                        }
                    }
                } else {
                    //  A value of type 1009 is also accepted where 1003 is expected
                    if ((var.value.type != startToken) && ((var.value.type != 1009) || (startToken != 1003))) {
                        setError(R.string.ERR_TYPEMISMATCH, null);
                        return false;
                    }
                }
                // Covers creation calls that still leave value null.
                if (var.value == null) {
                    setError(R.string.error_out_of_memory_variable, null);
                    return false;
                }
                break;
            // 1004 and 1005 must already exist, even with allowNull set. A stored type of 1010
            // also passes for 1004, and a null-typed value returns true before any index is
            // parsed.
            case 1004:
            case 1005:
                if (var.value == null) {
                    setError(R.string.ERR_NOSUCHVARIABLE, memory.describeVariableAt(entryIndex, lineIndex));
                    return false;
                } else {
                    if (var.isNullType() == true) {
                        return true;
                    } else if ((var.value.type != startToken) && ((var.value.type != 1010) || (startToken != 1004))) {
                        setError(R.string.ERR_TYPEMISMATCH, null);
                        return false;
                    }
                }
                //  Deal with array indexes
                if (parseArrayIndices(var) == false) {
                    return false;
                }
                break;

            // 1006 and 1007 name a whole variable without indices: 1006 accepts stored types 1004
            // or 1010, and 1007 accepts 1005, so they reach the same kinds of entry as the indexed
            // forms. With allowNull set, missing entries are created through newSymbol or
            // lookupToken.
            case 1006:
            case 1007:
                if (var.value == null) {
                    if (allowNull == false) {
                        setError(R.string.ERR_NOSUCHVARIABLE, memory.describeVariableAt(entryIndex, lineIndex));
                        return false;
                    } else {
                        if (startToken == 1006) {
                            var.setValue(newSymbol(entryIndex));
                        } else {
                            var.setValue(lookupToken(entryIndex));
                        }
                    }
                } else {
                    if (var.isNullType() == true) {
                        return true;
                    } else if ((startToken == 1006) && ((var.value.type != 1004) && (var.value.type != 1010))) {
                        setError(R.string.ERR_TYPEMISMATCH, null);
                        return false;
                    } else if ((startToken == 1007) && (var.value.type != 1005)) {
                        setError(R.string.ERR_TYPEMISMATCH, null);
                        return false;
                    }
                }
                // Every 1006 or 1007 reference that gets this far is marked read-only, with or
                // without a range.
                var.readOnly = true;
                //  If a sub-array is found (...)
                if (currentToken == 1026) {
                    // Token 1026 opens the range list. Each dimension takes *, a single index lo,
                    // lo:hi or lo:*, separated by token 44 and closed by token 41.
                    expect(1026);
                    if (var != null) {
                        var.clearState();

                        int rows = var.getDimensionCount();

                        int n = 0;
                        // offsets and extents hold the inclusive low and high index for each
                        // dimension, one slot per dimension from getDimensionCount.
                        int[] offsets = new int[rows];	//  Lower
                        int[] extents = new int[rows];	//  Higher
                        boolean ok = true;

                        while ((n < rows) && (ok == true)) {
                            if (currentToken == 42) {
                                //  (*)
                                expect(42);
                                // * selects the whole dimension, from 0 to size-1; a colon right
                                // after it is rejected.
                                offsets[n] = 0;
                                extents[n] = var.getDimension(n) - 1;
                                if (currentToken == 58) {
                                    setError(R.string.ERR_SUBARRAY_BOUNDSASTERISKCOLON, null);
                                    ok = false;
                                }
                            } else {
                                //  Get lower bound
                                offsets[n] = toIntChecked(parseComparison());
                                if (hasError() == true) {
                                    return false;
                                }
                                // A low bound must lie in 0..size-1; in a dimension of size 10,
                                // for example, index 10 gives ERR_SUBARRAY_LOBOUNDSGREATERMAX.
                                if (offsets[n] < 0) {
                                    setError(R.string.ERR_SUBARRAY_LOBOUNDSLESSZERO, null);
                                    ok = false;
                                } else if (offsets[n] >= var.getDimension(n)) {
                                    setError(R.string.ERR_SUBARRAY_LOBOUNDSGREATERMAX, null);
                                    ok = false;
                                } else {
                                    //  (<lo>:
                                    if (currentToken == 58) {
                                        expect(58);
                                        //  Get higher bound
                                        if (currentToken == 42) {
                                            //  (<lo>:*)
                                            expect(42);
                                            extents[n] = var.getDimension(n) - 1;
                                        } else {
                                            extents[n] = toIntChecked(parseComparison());
                                            if (hasError() == true) {
                                                return false;
                                            }
                                            // The high bound must be at least the low bound and
                                            // below the size, so both (5:3) and (2:10) fail in a
                                            // size-10 dimension.
                                            if (extents[n] < offsets[n]) {
                                                setError(R.string.ERR_SUBARRAY_HIBOUNDSLESSLOBOUNDS, null);
                                                ok = false;
                                            } else if (extents[n] >= var.getDimension(n)) {
                                                setError(R.string.ERR_SUBARRAY_HIBOUNDSGREATERMAX, null);
                                                ok = false;
                                            }
                                        }
                                    } else {
                                        // A bare index selects one element: low and high are
                                        // equal, and the dimension is later left out of slotMap.
                                        extents[n] = offsets[n];
                                    }
                                }
                            }
                            // An error from evaluating a bound ends the parse at once, while a
                            // range error only clears ok and lets the loop end.
                            if (hasError() == true) {
                                return false;
                            }
                            if (ok == true) {
                                // Every dimension but the last must be followed by token 44; a
                                // missing separator means fewer ranges than the variable has
                                // dimensions.
                                if (n < rows - 1) {
                                    if (currentToken != 44) {
                                        setError(R.string.ERR_SUBARRAY_HASMOREDIMS, null);
                                        return false;
                                    } else {
                                        expect(44);
                                    }
                                }
                            }
                            n++;
                        }
                        if (ok == true) {
                            // Only token 41 may follow the last dimension; anything else, such as
                            // another separator, means more ranges were given than the variable
                            // has dimensions.
                            if (currentToken != 41) {
                                setError(R.string.ERR_SUBARRAY_HASLESSDIMS, null);
                                ok = false;
                            } else {
                                expect(41);
                                if (hasError() == false) {
                                    if (var.value == null) {
                                        ok = false;
                                    } else if (offsets.length != extents.length) {
                                        ok = false;
                                    } else {
                                        // The range count must match var.subscripts.length. A
                                        // mismatch in either direction reports
                                        // ERR_SUBARRAY_HASMOREDIMS, with both counts formatted
                                        // into the message.
                                        if (offsets.length < var.subscripts.length) {
                                            setError(R.string.ERR_SUBARRAY_HASMOREDIMS, VariableAccessor.formatSubscriptError(offsets.length, var.subscripts.length));
                                            ok = false;
                                        } else if (offsets.length > var.subscripts.length) {
                                            setError(R.string.ERR_SUBARRAY_HASMOREDIMS, VariableAccessor.formatSubscriptError(offsets.length, var.subscripts.length));
                                            ok = false;
                                        } else {
                                            // The checked bounds are copied into the variable and
                                            // checked again for each dimension, this time with the
                                            // dimension number in the message. Each valid
                                            // dimension also sets the variable's index to its low
                                            // bound through setIndex.
                                            var.clearState();
                                            var.offsets = new int[offsets.length];
                                            for (int i = 0; i < offsets.length; i++) {
                                                var.offsets[i] = offsets[i];
                                            }
                                            var.extents = new int[extents.length];
                                            for (int i = 0; i < extents.length; i++) {
                                                var.extents[i] = extents[i];
                                            }
                                            // count tallies the dimensions whose range spans more
                                            // than one index.
                                            var.count = 0;
                                            for (int i = 0; i < var.offsets.length; i++) {
                                                if (var.offsets[i] < 0) {
                                                    setError(R.string.ERR_SUBARRAY_LOBOUNDSLESSZERO, VariableAccessor.formatDimsError(i, R.string.ERR_SUBARRAY_CHECKDIM));
                                                    ok = false;
                                                    break;
                                                } else if (var.offsets[i] >= var.getDimension(i)) {
                                                    setError(R.string.ERR_SUBARRAY_LOBOUNDSGREATERMAX, VariableAccessor.formatDimsError(i, R.string.ERR_SUBARRAY_CHECKDIM));
                                                    ok = false;
                                                    break;
                                                } else if (var.extents[i] < var.offsets[i]) {
                                                    setError(R.string.ERR_SUBARRAY_HIBOUNDSLESSLOBOUNDS, VariableAccessor.formatDimsError(i, R.string.ERR_SUBARRAY_CHECKDIM));
                                                    ok = false;
                                                    break;
                                                } else if (var.extents[i] >= var.getDimension(i)) {
                                                    setError(R.string.ERR_SUBARRAY_HIBOUNDSGREATERMAX, VariableAccessor.formatDimsError(i, R.string.ERR_SUBARRAY_CHECKDIM));
                                                    ok = false;
                                                    break;
                                                } else {
                                                    if (var.offsets[i] != var.extents[i]) {
                                                        var.count++;
                                                    }
                                                    var.setIndex(i, var.offsets[i]);
                                                }
                                            }
                                            if (ok == true) {
                                                // slotMap lists the spanning dimensions in order and
                                                // slotValues their lengths, hi-lo+1. For example,
                                                // (2:4, 1, *) on a 10x5x3 variable gives offsets
                                                // [2,1,0], extents [4,1,2], count 2, slotMap [0,2]
                                                // and slotValues [3,3].
                                                if (var.count > 0) {
                                                    var.slotMap = new int[var.count];
                                                    var.slotValues = new int[var.count];
                                                    int n2 = 0;
                                                    for (int i = 0; i < var.offsets.length; i++) {
                                                        if (var.offsets[i] != var.extents[i]) {
                                                            var.slotMap[n2] = i;
                                                            var.slotValues[n2] = var.extents[i] - var.offsets[i] + 1;
                                                            n2++;
                                                        }
                                                    }
                                                } else {
                                                    // When every dimension is fixed to one index, a
                                                    // single slot of length 1 stands for one element;
                                                    // slotMap[0] stays 0 from array initialization.
                                                    var.slotMap = new int[1];
                                                    var.slotValues = new int[1];
                                                    var.slotValues[0] = 1;
                                                }
                                                // sparse is set only when every bound passed both
                                                // rounds of checks.
                                                var.sparse = true;
                                            }
                                        }
                                    }
                                } else {
                                    ok = false;
                                }
                            }
                        }
                        if (ok == false) {
                            return false;
                        }
                    } else {
                        setError(R.string.error_out_of_memory_variable, null);
                        return false;
                    }
                }
                break;
            // The remaining token types cannot be used as a variable reference here, and each
            // yields its own error; any other code of 1000 or more is reported as an unexpected
            // keyword and lower codes as unexpected syntax.
            case 20000:
                setError(R.string.ERR_INVALIDVARIABLEe, null);
                return false;
            case 20001:
                setError(R.string.ERR_INVALIDVARIABLEpi, null);
                return false;
            case 1008:
                setError(R.string.ERR_SYNTAXUNEXPECTEDSUB, null);
                return false;
            case 1009:
                setError(R.string.ERR_TYPEMISMATCHOBJECT, null);
                return false;
            default:
                if (startToken >= 1000) {
                    setError(R.string.ERR_SYNTAXUNEXPECTEDKEYWORD, null);
                    return false;
                }
                setError(R.string.ERR_SYNTAXUNEXPECTED, null);
                return false;
        }
        return true;
    }

    /**
     * Reads one index expression per dimension of var through parseComparison and toIntChecked,
     * applies each with setIndex, expects token 44 between indices and token 41 after the last
     * one. Returns false with an error on any mismatch. For a 3x4 variable, for example, a third
     * index meets the closing check and gives ERR_SUBARRAY_HASLESSDIMS.
     */
    private boolean parseArrayIndices(VariableAccessor var) {
        if (var == null) {
            setError(R.string.error_out_of_memory_variable, null);
            return false;
        }
        int rows = var.getDimensionCount();
        int n = 0;
        //  Get array indexes
        while (n < rows) {
            // A false result from setIndex ends parsing at once; setIndex is called before
            // hasError is checked, so an index from a failed expression is passed to it first.
            if (var.setIndex(n, toIntChecked(parseComparison())) == false) {
                return false;
            }
            if (hasError() == true) {
                return false;
            }
            //  Expect a comma before the next index
            if (n < rows - 1) {
                if (currentToken != 44) {
                    setError(R.string.ERR_SUBARRAY_HASMOREDIMS, null);
                    return false;
                } else {
                    expect(44);
                }
            }
            n++;
        }
        // The closing token must follow the last index; if a separator is there instead, more
        // indices were given than the variable has dimensions.
        if (currentToken != 41) {
            setError(R.string.ERR_SUBARRAY_HASLESSDIMS, null);
            return false;
        } else {
            expect(41);
        }
        if (hasError() == true) {
            return false;
        }
        return true;
    }

    //  Returns the numeric value of String such as "1234"
    private static double parseNumber() {
        // start is taken before skipSpaces, so the slice may begin with spaces; Double.parseDouble
        // trims leading and trailing whitespace, so they do not cause a failure.
        int start = charPos;
        double d = 0;
        skipSpaces();
        char ch = charAtSafe(charPos);
        //  A sign is only accepted right after an exponent marker
        boolean hasKeyword = false;
        while (isIdentifierChar(ch) || (ch == 'e') || (ch == 'E') || ((hasKeyword == true) && ((ch == '+') || (ch == '-')))) {
            // hasKeyword is true only for the character right after e or E, so the loop accepts a
            // sign only in that position, as the minus in 2e-5.
            hasKeyword = ((ch == 'e') || (ch == 'E'));
            ch = charAtSafe(++charPos);
        }
        try {
            // Text that Double.parseDouble rejects, including an empty slice, sets ERR_BADVALUE
            // and returns 0.
            String number = programLines[lineIndex].text.substring(start, charPos);
            d = Double.parseDouble(number);
        } catch (Exception e) {
            setError(R.string.ERR_BADVALUE, null);
        }
        return d;
    }

    /**
     * Top of the expression chain: evaluates a string or numeric comparison with an optional && or
     * || tail, giving 1 or 0 whenever a comparison or logical operator is present. Without an
     * operator the numeric branch returns the arithmetic value unchanged, which is why bounds and
     * indices are parsed through here too. Any error makes it return 0.
     */
    private double parseComparison() {
        double ret = 0;
        if (hasError() == false) {
            double left = 0, right = 0;
            String string1 = "", string2 = "";
            // A leading string-typed token selects string mode, where a comparison operator is
            // mandatory; parseComparison2 returns 7 when none follows.
            if (isStringCode(currentToken)) {
                string1 = evalString();
                if (hasError() == true) {
                    return 0;
                }
                int compareOp = parseComparison2();
                if (hasError() == true) {
                    return 0;
                } else if (compareOp == 7) {
                    //  No comparison operator
                    setError(R.string.ERR_EXPECTINGSTRINGCOMPARISON, null);
                    return 0;
                } else {
                    string2 = evalString();
                    if (hasError() == true) {
                        return 0;
                    } else if ((string1 == null) || (string2 == null)) {
                        ret = 0;
                    } else {
                        // compareTo orders by UTF-16 code units and is case-sensitive: "Apple"
                        // against "apple" is negative because 'A' is 65 and 'a' is 97, so "Apple"
                        // < "apple" yields 1.
                        int compareResult = string1.compareTo(string2);
                        switch (compareOp) {
                            case 1: //  =
                                ret = 0;
                                if (compareResult == 0) {
                                    ret = 1;
                                }
                                break;
                            case 2: //  <>
                                ret = 1;
                                if (compareResult == 0) {
                                    ret = 0;
                                }
                                break;
                            case 3: //  <
                                ret = 0;
                                if (compareResult < 0) {
                                    ret = 1;
                                }
                                break;
                            case 4: //  <=
                                ret = 0;
                                if (compareResult <= 0) {
                                    ret = 1;
                                }
                                break;
                            case 5: //  >
                                ret = 0;
                                if (compareResult > 0) {
                                    ret = 1;
                                }
                                break;
                            case 6: //  >=
                                ret = 0;
                                if (compareResult >= 0) {
                                    ret = 1;
                                }
                                break;
                            default:
                                setError(R.string.ERR_SYNTAXIFROP, null);
                                return 0;
                        }
                    }
                }
            } else {
                left = parseAdditive();
                if (hasError() == true) {
                    return 0;
                }
                int compareOp = parseComparison2();
                if (hasError() == true) {
                    return 0;
                } else if (compareOp == 7) {
                    //  No comparison operator
                    ret = left;
                } else {
                    right = parseAdditive();
                    if (hasError() == true) {
                        return 0;
                    }
                    // Doubles are compared with == and the relational operators, with no tolerance
                    // beyond the rounding already applied by the lower levels.
                    switch (compareOp) {
                        case 1: //  =
                            ret = 0;
                            if (left == right) {
                                ret = 1;
                            }
                            break;
                        case 2: //  <>
                            ret = 1;
                            if (left == right) {
                                ret = 0;
                            }
                            break;
                        case 3: //  <
                            ret = 0;
                            if (left < right) {
                                ret = 1;
                            }
                            break;
                        case 4: //  <=
                            ret = 0;
                            if (left <= right) {
                                ret = 1;
                            }
                            break;
                        case 5: //  >
                            ret = 0;
                            if (left > right) {
                                ret = 1;
                            }
                            break;
                        case 6: //  >=
                            ret = 0;
                            if (left >= right) {
                                ret = 1;
                            }
                            break;
                        default:
                            setError(R.string.ERR_SYNTAXIFROP, null);
                            return 0;
                    }
                }
            }
            if (hasError() == false) {
                // The logical tail recurses on the right, so a && b || c evaluates as a && (b ||
                // c). The right side is always evaluated, with no short-circuit, and any non-zero
                // value counts as true.
                switch (currentToken) {
                    case 1015: //  &&
                        expect(1015);
                        right = parseComparison();
                        if ((ret != 0) && (right != 0)) {
                            ret = 1;
                        } else {
                            ret = 0;
                        }
                        break;
                    case 1016: //  ||
                        expect(1016);
                        right = parseComparison();
                        if ((ret != 0) || (right != 0)) {
                            ret = 1;
                        } else {
                            ret = 0;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Evaluates a left-to-right chain of multiplicative terms joined by +, -, shifts and bitwise
     * operators, all at one precedence level; for example, 1 + 2 << 3 is (1 + 2) << 3 = 24.
     */
    private double parseAdditive() {
        double value = parseMultiplicative();
        if (hasError() == false) {
            done:
            while (true) {
                switch (currentToken) {
                    case 43: //  +
                        expect(43);
                        // Sums and differences go through roundValue; the bitwise cases below do
                        // not.
                        value = roundValue(value + parseMultiplicative());
                        break;
                    case 45: //  -
                        expect(45);
                        value = roundValue(value - parseMultiplicative());
                        break;
                    case 1011: //  <<
                        expect(1011);
                        // Both operands are cast to int, truncating toward zero, before the shift,
                        // and Java masks the shift count to its low five bits: 5.9 << 1 gives 10
                        // and 1 << 33 gives 2.
                        value = (int) value << (int) parseMultiplicative();
                        break;
                    case 1012: //  >>
                        expect(1012);
                        value = (int) value >> (int) parseMultiplicative();
                        break;
                    case 1013: //  >> unsigned
                        expect(1013);
                        // >>> fills with zeros, so -1 >>> 28 gives 15, where -1 >> 28 gives -1.
                        value = (int) value >>> (int) parseMultiplicative();
                        break;
                    case 1019: // XOR
                        expect(1019);
                        value = (int) value ^ (int) parseMultiplicative();
                        break;
                    case 124: // OR
                        expect(124);
                        value = (int) value | (int) parseMultiplicative();
                        break;
                    case 38: // AND
                        expect(38);
                        value = (int) value & (int) parseMultiplicative();
                        break;
                    default:
                        // The loop ends at the first token that is not an operator of this level.
                        // If an object type mismatch was recorded, the code is reset to 0 and
                        // replaced by ERR_TYPEMISMATCHOBJECTINEXPRESSION, and returnValue is set
                        // to null.
                        if (errorCode == R.string.ERR_TYPEMISMATCHOBJECT) {
                            setError(0, null);
                            setError(R.string.ERR_TYPEMISMATCHOBJECTINEXPRESSION, null);
                            returnValue = null;
                        }
                        break done;
                }
            }
            return value;
        } else {
            return 0;
        }
    }

    /**
     * Evaluates factors from evalExpression joined by *, /, MOD and REM, left to right and binding
     * tighter than parseAdditive; 2 + 3 * 4, for example, yields 14 because the product is formed
     * here first.
     */
    private double parseMultiplicative() {
        double value = evalExpression();
        if (hasError() == false) {
            done:
            while (true) {
                switch (currentToken) {
                    case 42: // MULOP -> '*'
                        expect(42);
                        double temp = evalExpression();
                        value = roundValue(value * temp);
                        break;
                    case 47: // DIVOP -> '/'
                        expect(47);
                        temp = evalExpression();
                        // Division by zero sets ERR_DIVIDEBYZERO and sets the running value to 0;
                        // the loop still continues, so callers learn of the failure through
                        // hasError.
                        if (temp != 0) {
                            value = roundValue(value / temp);
                        } else {
                            setError(R.string.ERR_DIVIDEBYZERO, null);
                            value = 0;
                        }
                        break;
                    case 1017: // MOD (modulo division)
                        expect(1017);
                        // MOD goes through modulo, while REM below uses Java's % on doubles, whose
                        // sign follows the dividend, so -7 REM 3 gives -1; neither result goes
                        // through roundValue.
                        value = modulo(value, evalExpression());
                        break;
                    case 1018: // REM (remainder after division)
                        expect(1018);
                        value %= evalExpression();
                        break;
                    default:
                        // Same object-mismatch conversion as in parseAdditive, done when this
                        // level ends.
                        if (errorCode == R.string.ERR_TYPEMISMATCHOBJECT) {
                            setError(0, null);
                            setError(R.string.ERR_TYPEMISMATCHOBJECTINEXPRESSION, null);
                            returnValue = null;
                        }
                        break done;
                }
            }
            return value;
        } else {
            return 0;
        }
    }
}
