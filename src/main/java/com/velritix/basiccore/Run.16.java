/*
 * Implements an interpreter's database commands and functions. Statement handlers parse their
 * arguments from the token stream, then insert, update or delete through one of ten
 * DatabaseWrapper slots. Query functions return a cursor wrapped in a ObjectHandle tagged 1, the same
 * tag the cursor functions pass to parseObjectExpr when they read state or column values back.
 * Each handler first consumes all its arguments with expect, evalString, parseComparison or
 * parseObjectExpr, then validates them, and only then calls the database. Failures go through
 * setError, with the wrapper's own message when the database refused the call, and statement
 * handlers then return -4, otherwise -2.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.util.ArrayList;

/**
 * Activity that also registers as sensor, location, text-to-speech and click listener; the methods
 * below run the database and cursor commands.
 */
public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener{

 /**
  * Open database handles; handlers only index it with 0 to 9, after subtracting one from the
  * program's file number, so file 1 uses slots[0].
  */
 static DatabaseWrapper[] slots;
 /**
  * The current look-ahead token; handlers compare it with ',' to see whether an optional or
  * further argument follows.
  */
 private static int currentToken=0;
 int pendingCount=0;

 /**
  * Inserts one row whose column names and values come as two delimited strings paired by position;
  * for "name,age" and "Ann,30" the row gets name=Ann and age=30.
  */
 private int insertFromLists(){
  expect(10059);
  // File numbers are 1-based in the program: 1 maps to slots[0], while 0 or 11 become -1 or 10 and
  // are rejected.
  int fileNum=toIntChecked(parseComparison())-1;
  if(fileNum<0||fileNum>=10){
   setError(R.string.ERR_INVALIDFILENUMBER,null);
   return -4;
  }
  expect(','); String table=evalString();
  expect(','); String colNames=evalString();
  expect(','); String colVals=evalString();
  char delim=',';
  // An optional extra argument replaces the comma delimiter; only its first character counts and
  // an empty string keeps the comma, so ";" lets values contain commas.
  if(currentToken==','){
   expect(',');
   String delimStr=evalString();
   if(delimStr.length()>0) delim=delimStr.charAt(0);
  }
  if(hasError())return -2;
  // Both counts must agree before any field is read, so a value list one entry short fails with no
  // partial row built.
  int nCols=DelimitedText.countFields(colNames,delim);
  if(nCols<=0){setError(R.string.ERR_SQLNOCOLUMNNAMES,null);return -4;}
  int nVals=DelimitedText.countFields(colVals,delim);
  if(nCols!=nVals){setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES,null);return -4;}
  ContentValues values=new ContentValues();
  for(int i=0;i<nCols;i++){
   String col=DelimitedText.getField(colNames,i,delim);
   String val=DelimitedText.getField(colVals,i,delim);
   // An empty name, as the middle field of "a,,c", is refused rather than passed to ContentValues.
   if(col.length()<=0){setError(R.string.ERR_SQLNULLCOLUMN,null);return -4;}
   values.put(col,val);
  }
  int err=slots[fileNum].insert(table,values);
  // A non-zero result is itself the error code; the wrapper's last message is recorded with it.
  if(err!=0){setError(err,slots[fileNum].getError());return -4;}
  return -2;
 }

 /**
  * Updates the rows matching the where text with any number of trailing column,value argument
  * pairs, read until no comma follows; with no pairs the empty ContentValues is still passed to
  * update.
  */
 private int updateFromPairs(){
  expect(10060);
  int fileNum=toIntChecked(parseComparison())-1;
  if(fileNum<0||fileNum>=10){
   setError(R.string.ERR_INVALIDFILENUMBER,null);
   return -4;
  }
  expect(','); String table=evalString();
  expect(','); String where=evalString();
  ContentValues values=new ContentValues();
  while(currentToken==','&&!hasError()){
   expect(',');
   String col=evalString();
   if(col.length()<=0){setError(R.string.ERR_SQLNULLCOLUMN,null);return -4;}
   expect(',');
   String val=evalString();
   values.put(col,val);
  }
  if(hasError())return -2;
  int err=slots[fileNum].update(table,where,values);
  if(err!=0){setError(err,slots[fileNum].getError());return -4;}
  return -2;
 }

 /**
  * Same parsing and checks as insertFromLists plus a where argument; the paired columns and values
  * update every matching row instead of inserting one.
  */
 private int updateFromLists(){
  expect(10062);
  int fileNum=toIntChecked(parseComparison())-1;
  if(fileNum<0||fileNum>=10){
   setError(R.string.ERR_INVALIDFILENUMBER,null);
   return -4;
  }
  expect(','); String table=evalString();
  expect(','); String where=evalString();
  expect(','); String colNames=evalString();
  expect(','); String colVals=evalString();
  char delim=',';
  if(currentToken==','){
   expect(',');
   String delimStr=evalString();
   if(delimStr.length()>0) delim=delimStr.charAt(0);
  }
  if(hasError())return -2;
  int nCols=DelimitedText.countFields(colNames,delim);
  if(nCols<=0){setError(R.string.ERR_SQLNOCOLUMNNAMES,null);return -4;}
  int nVals=DelimitedText.countFields(colVals,delim);
  if(nCols!=nVals){setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES,null);return -4;}
  ContentValues values=new ContentValues();
  for(int i=0;i<nCols;i++){
   String col=DelimitedText.getField(colNames,i,delim);
   String val=DelimitedText.getField(colVals,i,delim);
   if(col.length()<=0){setError(R.string.ERR_SQLNULLCOLUMN,null);return -4;}
   values.put(col,val);
  }
  int err=slots[fileNum].update(table,where,values);
  if(err!=0){setError(err,slots[fileNum].getError());return -4;}
  return -2;
 }

 /**
  * Takes column names and values as arrays: a one-dimensional value array sets the same values on
  * every row matching where, a two-dimensional one gives each matching row its own values.
  */
 private int updateFromArrays(){
  expect(10061);
  int fileNum=toIntChecked(parseComparison())-1;
  if(fileNum<0||fileNum>=10){
   setError(R.string.ERR_INVALIDFILENUMBER,null);
   return -4;
  }
  expect(','); String table=evalString();
  expect(','); String where=evalString();
  expect(','); ArrayValue colArr=parseArrayExpr();
  if(colArr==null){setError(R.string.ERR_SQLNULLCOLUMN,null);return -4;}
  // Column names must be a one-dimensional array; its size gives the column count for both modes.
  if(colArr.dimCount!=1){setError(R.string.ERR_SQLINVALIDCOLUMNARRAY,null);return -4;}

  expect(','); ArrayValue valArr=parseArrayExpr();
  if(valArr==null){setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES,null);return -4;}
  if(hasError())return -4;

  ContentValues values=new ContentValues();
  int nCols=colArr.size();
  if(valArr.dimCount==1){
   // Modo simple: un solo juego de valores
   if(nCols!=valArr.size()){setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES,null);return -4;}
   for(int i=0;i<nCols;i++){
    if(colArr.getString(i).length()<=0){setError(R.string.ERR_SQLNULLCOLUMN,null);return -4;}
    values.put(colArr.getString(i),valArr.getString(i));
   }
   int err=slots[fileNum].update(table,where,values);
   if(err!=0){setError(err,slots[fileNum].getError());return -4;}
   return -2;
  } else if(valArr.dimCount==2){
   // Modo matriz: actualiza múltiples filas correspondientes al query
   int nRows=valArr.dims[0];
   // The first dimension counts rows and the second must equal the number of column names.
   int arrCols=valArr.dims[1];
   if(nCols!=arrCols){setError(R.string.ERR_SQLCOLUMNSNOMATCHVALUES,null);return -4;}

   // Obtener IDs de registros que coinciden con el filtro
   String[] selColumns={"_id"};
   // Only the _id of each matching row is fetched, with an empty orderBy; each row is then updated
   // on its own by that id.
   Cursor cursor=slots[fileNum].query(table,where,"",selColumns);
   if(cursor==null){
    setError(R.string.ERR_SQLUPDATE,slots[fileNum].getError());
    return -4;
   }
   // The array needs exactly one row per match; 3 array rows against 4 matching records is refused
   // before anything is written.
   if(nRows!=cursor.getCount()){
    setError(R.string.ERR_SQLROWSNOMATCHARRAY,null);
    return -4;
   }
   cursor.moveToFirst();
   for(int row=0;row<nRows;row++){
    int id=cursor.getInt(0);
    // Builds a filter such as "_id = 42" from the id in the cursor's current row.
    String rowWhere="_id = "+Integer.toString(id);
    // Actualiza fila actual
    for(int c=0;c<nCols;c++){
     if(colArr.getString(c).length()<=0){setError(R.string.ERR_SQLNULLCOLUMN,null);return -4;}
     // Values are read at flat index row+c*nRows, so each column's entries for all rows lie
     // together: with 3 rows, row 2 of column 1 is element 5.
     values.put(colArr.getString(c),valArr.getString(row+c*nRows));
    }
    // The same ContentValues is reused for every row; each put overwrites the previous row's value
    // for that column, and every column is put each time.
    int err=slots[fileNum].update(table,rowWhere,values);
    if(err!=0){setError(err,slots[fileNum].getError());return -4;}
    cursor.moveToNext();
   }
   cursor.close();
   return -2;
  } else {
   // Any value array that is neither one- nor two-dimensional is refused.
   setError(R.string.ERR_SQLINVALIDDIMENSIONS,null);
   return -4;
  }
 }

 /**
  * Deletes the rows of the table that match the where text in the chosen slot.
  */
 private int deleteRows(){
  expect(10063);
  int fileNum=toIntChecked(parseComparison())-1;
  if(fileNum<0||fileNum>=10){
   setError(R.string.ERR_INVALIDFILENUMBER,null);
   return -4;
  }
  expect(','); String table=evalString();
  expect(','); String where=evalString();
  if(hasError())return -2;
  int err=slots[fileNum].delete(table,where);
  if(err!=0){setError(err,slots[fileNum].getError());return -4;}
  return -2;
 }

 /**
  * Query function taking table, where, orderBy and one or more column names as separate arguments;
  * returns the cursor wrapped for later cursor calls, or null on a parse or query error.
  */
 private ObjectHandle queryColumns(){
  expect(50005);
  expect('(');
  int fileNum=toIntChecked(parseComparison())-1;
  if(fileNum<0||fileNum>=10){
   setError(R.string.ERR_INVALIDFILENUMBER,null);
   return null;
  }
  expect(','); String table=evalString();
  expect(','); String where=evalString();
  expect(','); String orderBy=evalString();
  ArrayList<String> colList=new ArrayList<String>();
  while(currentToken==','&&!hasError()){
   expect(',');
   String col=evalString();
   if(col.length()<=0){setError(R.string.ERR_SQLNULLCOLUMN,null);return null;}
   colList.add(col);
  }
  expect(')');
  // At least one column is required, so a call with only table, where and orderBy fails here after
  // the closing parenthesis is consumed.
  if(colList.size()<=0){setError(R.string.ERR_SQLNULLCOLUMN,null);return null;}
  String[] selColumns=new String[colList.size()];
  colList.toArray(selColumns);
  Cursor cursor=null;
  // When an earlier argument already failed, the query is skipped and a ObjectHandle holding a null
  // cursor is returned.
  if(!hasError()){
   cursor=slots[fileNum].query(table,where,orderBy,selColumns);
   if(cursor==null){setError(R.string.ERR_SQLQUERY,slots[fileNum].getError());return null;}
  }
  return new ObjectHandle(1,cursor);
 }

 /**
  * Like queryColumns, but the selected columns come from a one-dimensional array whose data is
  * passed to the query as is; empty names are not checked here.
  */
 private ObjectHandle queryArrayColumns(){
  expect(50007);
  expect('(');
  int fileNum=toIntChecked(parseComparison())-1;
  if(fileNum<0||fileNum>=10){
   setError(R.string.ERR_INVALIDFILENUMBER,null);
   return null;
  }
  expect(','); String table=evalString();
  expect(','); String where=evalString();
  expect(','); String orderBy=evalString();
  expect(','); ArrayValue colArr=parseArrayExpr();
  if(colArr==null){setError(R.string.ERR_SQLNULLCOLUMN,null);return null;}
  if(colArr.dimCount!=1){
   setError(R.string.ERR_SQLINVALIDCOLUMNARRAY,null);return null;
  }
  expect(')');
  Cursor cursor=null;
  if(!hasError()){
   cursor=slots[fileNum].query(table,where,orderBy,colArr.data);
   if(cursor==null){setError(R.string.ERR_SQLQUERY,slots[fileNum].getError());return null;}
  }
  return new ObjectHandle(1,cursor);
 }

 /**
  * Like queryColumns, but column names come from one delimited string with an optional delimiter
  * argument handled as in insertFromLists; "id|name" with "|" selects two columns.
  */
 private ObjectHandle queryColumnList(){
  expect(50008);
  expect('(');
  int fileNum=toIntChecked(parseComparison())-1;
  if(fileNum<0||fileNum>=10){
   setError(R.string.ERR_INVALIDFILENUMBER,null);
   return null;
  }
  expect(','); String table=evalString();
  expect(','); String where=evalString();
  expect(','); String orderBy=evalString();
  // Column names come as one delimited text string, optionally followed by the delimiter
  expect(',');
  String colListStr=evalString();
  char delim=',';
  if(currentToken==','){
   expect(',');
   String delimStr=evalString();
   if(delimStr.length()>0) delim=delimStr.charAt(0);
  }
  expect(')');
  int nCols=DelimitedText.countFields(colListStr,delim);
  if(nCols<=0){setError(R.string.ERR_SQLNULLCOLUMN,null);return null;}
  String[] selColumns=new String[nCols];
  for(int i=0;i<nCols;i++){
   String col=DelimitedText.getField(colListStr,i,delim);
   if(col.length()<=0){setError(R.string.ERR_SQLNULLCOLUMN,null);return null;}
   selColumns[i]=col;
  }
  Cursor cursor=null;
  if(!hasError()){
   cursor=slots[fileNum].query(table,where,orderBy,selColumns);
   if(cursor==null){setError(R.string.ERR_SQLQUERY,slots[fileNum].getError());return null;}
  }
  return new ObjectHandle(1,cursor);
 }

 /**
  * Runs the SQL text unchanged through the slot's rawQuery and returns the resulting cursor
  * wrapped like the other query functions.
  */
 private ObjectHandle rawQuery(){
  expect(50004);
  expect('(');
  int fileNum=toIntChecked(parseComparison())-1;
  if(fileNum<0||fileNum>=10){
   setError(R.string.ERR_INVALIDFILENUMBER,null);
   return null;
  }
  expect(',');
  String sql=evalString();
  expect(')');
  Cursor cursor=null;
  if(!hasError()){
   cursor=slots[fileNum].rawQuery(sql);
   if(cursor==null){
    setError(R.string.ERR_SQLQUERYRAW,slots[fileNum].getError());
    return null;
   }
  }
  return new ObjectHandle(1,cursor);
 }

 /**
  * Closes the cursor held in an object value; a cursor already closed or absent is not an error.
  */
 private int closeCursor(){
  expect(10064);
  ObjectHandle item=parseObjectExpr(1);
  if(item==null||hasError())return -4;
  if(!DatabaseWrapper.isCursorOpen((Cursor)item.value))return -2;
  // Exceptions from close are ignored, and the reference is cleared afterwards so the value no
  // longer holds the closed cursor.
  try {((Cursor)item.value).close();} catch (Exception e){}
  item.value=null;
  return -2;
 }

 /**
  * Returns 1 only for an open cursor; unlike the other cursor functions, a closed one yields 0
  * without recording an error.
  */
 private double isCursorValid(){
  expect(20050);
  expect('(');
  ObjectHandle item=parseObjectExpr(1);
  expect(')');
  if(item==null||hasError())return 0;
  if(!DatabaseWrapper.isCursorOpen((Cursor)item.value))return 0;
  return 1;
 }

 /**
  * Reports the cursor state as 1 or 0; a closed cursor records ERR_SQLCURSORNOTOPEN, and an
  * exception from the cursor is swallowed, leaving 0.
  */
 private double cursorIsBeforeFirst(){
  expect(20051);
  expect('(');
  ObjectHandle item=parseObjectExpr(1);
  expect(')');
  if(item==null||hasError())return 0;
  if(!DatabaseWrapper.isCursorOpen((Cursor)item.value)){
   setError(R.string.ERR_SQLCURSORNOTOPEN,null);return 0;
  }
  double res=0;
  try{res=((Cursor)item.value).isBeforeFirst()?1:0;}
  catch (Exception e){}
  return res;
 }

 /**
  * Same checks as cursorIsBeforeFirst, asking whether the cursor has moved past its last row.
  */
 private double cursorIsAfterLast(){
  expect(20052);
  expect('(');
  ObjectHandle item=parseObjectExpr(1);
  expect(')');
  if(item==null||hasError())return 0;
  if(!DatabaseWrapper.isCursorOpen((Cursor)item.value)){
   setError(R.string.ERR_SQLCURSORNOTOPEN,null);return 0;
  }
  double res=0;
  try{res=((Cursor)item.value).isAfterLast()?1:0;}
  catch (Exception e){}
  return res;
 }

 /**
  * The column is the zero-based index handed straight to Cursor.isNull; an index the cursor
  * rejects gives 0 rather than an error.
  */
 private double cursorIsNull(){
  expect(20053);
  expect('(');
  ObjectHandle item=parseObjectExpr(1);
  expect(',');
  int col=toIntChecked(parseComparison());
  expect(')');
  if(item==null||hasError())return 0;
  if(!DatabaseWrapper.isCursorOpen((Cursor)item.value)){
   setError(R.string.ERR_SQLCURSORNOTOPEN,null);return 0;
  }
  double res=0;
  try{res=((Cursor)item.value).isNull(col)?1:0;}
  catch (Exception e){}
  return res;
 }

 /**
  * Same checks as cursorIsBeforeFirst, testing for the first row.
  */
 private double cursorIsFirst(){
  expect(20054);
  expect('(');
  ObjectHandle item=parseObjectExpr(1);
  expect(')');
  if(item==null||hasError())return 0;
  if(!DatabaseWrapper.isCursorOpen((Cursor)item.value)){
   setError(R.string.ERR_SQLCURSORNOTOPEN,null);return 0;
  }
  double res=0;
  try{res=((Cursor)item.value).isFirst()?1:0;}
  catch (Exception e){}
  return res;
 }

 /**
  * Same checks as cursorIsBeforeFirst, testing for the last row.
  */
 private double cursorIsLast(){
  expect(20055);
  expect('(');
  ObjectHandle item=parseObjectExpr(1);
  expect(')');
  if(item==null||hasError())return 0;
  if(!DatabaseWrapper.isCursorOpen((Cursor)item.value)){
   setError(R.string.ERR_SQLCURSORNOTOPEN,null);return 0;
  }
  double res=0;
  try{res=((Cursor)item.value).isLast()?1:0;}
  catch (Exception e){}
  return res;
 }

 /**
  * Number of columns in the result set, or 0 when the cursor is closed or throws.
  */
 private double cursorColumnCount(){
  expect(20056);
  expect('(');
  ObjectHandle item=parseObjectExpr(1);
  expect(')');
  if(item==null||hasError())return 0;
  if(!DatabaseWrapper.isCursorOpen((Cursor)item.value)){
   setError(R.string.ERR_SQLCURSORNOTOPEN,null);return 0;
  }
  double res=0;
  try{res=((Cursor)item.value).getColumnCount();}
  catch (Exception e){}
  return res;
 }

 /**
  * Returns -1 rather than 0 on failure, since 0 is a valid column index; an unknown name makes
  * getColumnIndexOrThrow throw, which records ERR_SQLGETDATA with its message.
  */
 private double cursorColumnIndex(){
  expect(20057);
  expect('(');
  ObjectHandle item=parseObjectExpr(1);
  expect(',');
  String colName=evalString();
  expect(')');
  if(item==null||hasError())return -1;
  if(!DatabaseWrapper.isCursorOpen((Cursor)item.value)){
   setError(R.string.ERR_SQLCURSORNOTOPEN,null);return -1;
  }
  try{
   return ((Cursor)item.value).getColumnIndexOrThrow(colName);
  } catch (IllegalArgumentException e){
   setError(R.string.ERR_SQLGETDATA,e.getMessage());return -1;
  }
 }

 /**
  * Number of rows in the result, or 0 when the cursor is closed or throws.
  */
 private double cursorCount(){
  expect(20058);
  expect('(');
  ObjectHandle item=parseObjectExpr(1);
  expect(')');
  if(item==null||hasError())return 0;
  if(!DatabaseWrapper.isCursorOpen((Cursor)item.value)){
   setError(R.string.ERR_SQLCURSORNOTOPEN,null);return 0;
  }
  double res=0;
  try{res=((Cursor)item.value).getCount();}
  catch (Exception e){}
  return res;
 }

 /**
  * Reads one column of the current row as a number; all typed getters here return a double to the
  * program.
  */
 private double cursorGetDouble(){
  expect(20059);
  double ret=0.0;
  expect('(');
  ObjectHandle item=parseObjectExpr(1);
  expect(',');
  int col=toIntChecked(parseComparison());
  expect(')');
  if(item==null||hasError())return ret;
  if(!DatabaseWrapper.isCursorOpen((Cursor)item.value)){
   setError(R.string.ERR_SQLCURSORNOTOPEN,null);return ret;
  }
  // A cursor that has not been moved yet is placed on the first row, so a value can be read
  // straight after the query; any error from this move is ignored and left to the read below.
  try{
   if(((Cursor)item.value).isBeforeFirst())((Cursor)item.value).moveToFirst();
  } catch (Exception e){}
  try{
   ret=((Cursor)item.value).getDouble(col);
  } catch (Exception e){
   setError(R.string.ERR_SQLGETDATA,e.getMessage());ret=0.0;
  }
  return ret;
 }

 /**
  * Same flow as cursorGetDouble; the float is widened to double, so a stored 0.1 comes back as
  * 0.10000000149011612.
  */
 private double cursorGetFloat(){
  expect(20060);
  double ret=0.0;
  expect('(');
  ObjectHandle item=parseObjectExpr(1);
  expect(',');
  int col=toIntChecked(parseComparison());
  expect(')');
  if(item==null||hasError())return ret;
  if(!DatabaseWrapper.isCursorOpen((Cursor)item.value)){
   setError(R.string.ERR_SQLCURSORNOTOPEN,null);return ret;
  }
  try{
   if(((Cursor)item.value).isBeforeFirst())((Cursor)item.value).moveToFirst();
  } catch (Exception e){}
  try{
   ret=((Cursor)item.value).getFloat(col);
  } catch (RuntimeException e){
   setError(R.string.ERR_SQLGETDATA,e.getMessage());ret=0.0;
  }
  return ret;
 }

 /**
  * Same flow as cursorGetDouble; the int from getInt is returned as a double.
  */
 private double cursorGetInt(){
  expect(20061);
  double ret=0.0;
  expect('(');
  ObjectHandle item=parseObjectExpr(1);
  expect(',');
  int col=toIntChecked(parseComparison());
  expect(')');
  if(item==null||hasError())return ret;
  if(!DatabaseWrapper.isCursorOpen((Cursor)item.value)){
   setError(R.string.ERR_SQLCURSORNOTOPEN,null);return ret;
  }
  try{
   if(((Cursor)item.value).isBeforeFirst())((Cursor)item.value).moveToFirst();
  } catch (Exception e){}
  try{
   ret=((Cursor)item.value).getInt(col);
  } catch (RuntimeException e){
   setError(R.string.ERR_SQLGETDATA,e.getMessage());ret=0.0;
  }
  return ret;
 }

 /**
  * Same flow as cursorGetDouble; values beyond 2^53 lose precision in the cast to double.
  */
 private double cursorGetLong(){
  expect(20062);
  double ret=0.0;
  expect('(');
  ObjectHandle item=parseObjectExpr(1);
  expect(',');
  int col=toIntChecked(parseComparison());
  expect(')');
  if(item==null||hasError())return ret;
  if(!DatabaseWrapper.isCursorOpen((Cursor)item.value)){
   setError(R.string.ERR_SQLCURSORNOTOPEN,null);return ret;
  }
  try{
   if(((Cursor)item.value).isBeforeFirst())((Cursor)item.value).moveToFirst();
  } catch (Exception e){}
  try{
   ret=(double)((Cursor)item.value).getLong(col);
  } catch (RuntimeException e){
   setError(R.string.ERR_SQLGETDATA,e.getMessage());ret=0.0;
  }
  return ret;
 }

 /**
  * Same flow as cursorGetDouble, reading through Cursor.getShort.
  */
 private double cursorGetShort(){
  expect(20063);
  double ret=0.0;
  expect('(');
  ObjectHandle item=parseObjectExpr(1);
  expect(',');
  int col=toIntChecked(parseComparison());
  expect(')');
  if(item==null||hasError())return ret;
  if(!DatabaseWrapper.isCursorOpen((Cursor)item.value)){
   setError(R.string.ERR_SQLCURSORNOTOPEN,null);return ret;
  }
  try{
   if(((Cursor)item.value).isBeforeFirst())((Cursor)item.value).moveToFirst();
  } catch (Exception e){}
  try{
   ret=(double)((Cursor)item.value).getShort(col);
  } catch (RuntimeException e){
   setError(R.string.ERR_SQLGETDATA,e.getMessage());ret=0.0;
  }
  return ret;
 }

 /**
  * Zero-based row position from the cursor, where -1 means before the first row; 0 is also
  * returned when the cursor throws.
  */
 private double cursorPosition(){
  expect(20064);
  expect('(');
  ObjectHandle item=parseObjectExpr(1);
  expect(')');
  if(item==null||hasError())return 0;
  if(!DatabaseWrapper.isCursorOpen((Cursor)item.value)){
   setError(R.string.ERR_SQLCURSORNOTOPEN,null);return 0;
  }
  double res=0;
  try{res=((Cursor)item.value).getPosition();}
  catch (Exception e){}
  return res;
 }

}
