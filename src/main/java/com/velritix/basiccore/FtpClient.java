/*
 * Wraps a connection object to offer FTP-style operations that return a flag, string array or null
 * and record failures in error instead of throwing. connect opens the socket, logs in, reads the
 * current directory and caches its entries. Every other operation first calls checkConnected,
 * which passes only when state is 1 and the connection check succeeds, and tears the session down
 * otherwise. listNames and listDetails read the cached entries, which only connect and
 * changeDirectory refresh, so they never query the server themselves.
 */
package com.velritix.basiccore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.net.SocketClient;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPCommand;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public final class FtpClient 
{
	FTPClient connection = null;
	/**
	 * 0 after construction or disconnect, 1 once connect completes, 2 on any other connect
	 * failure, 3 when the login call returns false.
	 */
	int state = 0;
	String error = null;
	String currentDir = null;
	/**
	 * Listing cached by connect and changeDirectory; disconnect leaves it in place.
	 */
	private FTPFile[] entries = null;
	
	// Constructor
	FtpClient(){
		state = 0;
		connection = null;
		state = 0;
		error = null;
		currentDir = null;
	}
	
	public final boolean checkConnected()
	{
		boolean result = false;
		// Returns false without touching the connection unless connect has succeeded.
		if ((connection == null) || (state != 1)) return(result);
		if (!connection.isAvailable())   // Is connection alive ?
		{
			// disconnect resets state to 0, so every later call fails until connect runs again.
			disconnect();        // Close connection
			result = false;
		}
		else{result = true;}
		return(result);
	}
	
	public final boolean connect(String ftpServer, int port, String username, String password, int timeout)
	{
		boolean result = false;
		try
		{
			connection = new FTPClient();
			// The same timeout feeds several connection fields and also bounds the socket connect
			// below.
			connection.setConnectTimeout(timeout);		
			connection.setDataTimeout(timeout);
			connection.setDefaultTimeout(timeout);
			// Open the socket to the server
			SocketClient socketClient = connection;
			InetAddress address = InetAddress.getByName(ftpServer);
			// A value of -1 leaves the platform's default buffer size in place.
			socketClient.connect(address, port);
			if (!FTPReply.isPositiveCompletion(connection.getReplyCode()))
			{
				state = 2;
				return(result);
			}
			if (!connection.login(username, password))
			{
				state = 3;
				return(result);
			}
			// Set the transfer type
			if (FTPReply.isPositiveCompletion(connection.sendCommand(FTPCommand.TYPE, "AEILNTCFRPSBC".substring(2, 3))))
			{
				connection.setFileType(FTP.BINARY_FILE_TYPE);
			}
			// Data connection settings
			connection.enterLocalPassiveMode();
			
		}
		catch (Exception e)
		{
			state = 2;
			setError(e.toString());
			return(result);
		}
		// -- Get the current directory
		currentDir = null;
		// An exception here leaves state unchanged; a null directory sets it to 2.
		try { currentDir = connection.printWorkingDirectory(); } catch (Exception e) {setError(e.toString()); return(result); }
		if (currentDir == null)
		{
			state = 2;
			return(result);
		}
		try {entries = connection.listFiles();} catch (IOException x) {state = 2;return(result);}
		// State becomes 1 only after the directory and listing were both read.
		state = 1;
		result = true;
		return(result);
	}
	
	public final boolean disconnect()
	{
		if (connection != null)
		{
			try
			{
				connection.sendCommand(7, null);    // Send "Quit" command
				connection.disconnect();            // Close the TCP connection
			}
			catch (Exception e) { setError(e.toString());try { connection.disconnect(); } catch (IOException x) {} connection = null;currentDir = null;state = 0;return(false);}
		}
		connection = null;
		currentDir = null;
		state = 0;
		return(true);
	}
	
	public final boolean changeDirectory(String path)
	{
		boolean result = false;
		if (checkConnected())
		{
			try
			{
				int str = connection.sendCommand(3, path);
				// currentDir and the cached entries change only when the reply passes isPositiveCompletion;
				// otherwise both keep their old values.
				if(FTPReply.isPositiveCompletion(str))
 
				{
					
					entries = connection.listFiles();
					currentDir = path;
					result = true;
				}
			}
			catch (Exception e) { setError(e.toString());}
		}
		return(result);
	}
	
	public final String[] listNames()
	{
		String result[] = null;
		if (checkConnected())
		{
			try
			{
				if (entries != null)
				{
					int entriesCount = entries.length;
					// An empty listing returns null, the same as a failure.
					if (entriesCount > 0)
					{
						String names[] = new String[entriesCount];
						for (int i = 0; i < entriesCount; i++)
						{
							if (entries[i].isDirectory())
							{
								// A leading "/" marks entries for which isDirectory() is true, so callers
								// can tell them apart from plain names.
								names[i] = "/" + entries[i].getName();
							}
							else
							{
								names[i] = entries[i].getName();
							}
						}
						result = names;
					}
				}
			}
			catch (Exception e) { setError(e.toString()); }
		}
		return(result);
	}
	
	public final String[] listDetails()
	{
		String result[] = null;
		if (checkConnected())
		{
			try
			{
				if (entries != null)
				{
					int entriesCount = entries.length;
					if (entriesCount > 0)
					{
						// Each string is five newline-separated fields: the name, getSize(), the time in
						// milliseconds (empty when unknown), getUser(), then three permission digits.
						String details[] = new String[entriesCount];
						for (int i = 0; i < entriesCount; i++)
						{
							if (entries[i].isDirectory())
							{
								details[i] = "/" + entries[i].getName();
							}
							else
							{
								details[i] = entries[i].getName();
							}
							details[i] += "\n";
							details[i] += entries[i].getSize();
							details[i] += "\n";
							// A date that the listing parser could not read leaves the field empty.
							details[i] += entries[i].getTimestamp() != null ? Long.toString(entries[i].getTimestamp().getTimeInMillis()) : "";
							details[i] += "\n";
							details[i] += entries[i].getUser();
							details[i] += "\n";
							int tmp = 0;
							// Each digit is the octal sum of read 4, write 2 and execute 1; read
							// and write for owner and read only for group and other give "644".
							if (entries[i].hasPermission(0, 2)) tmp = 1;    // Owner EXECUTE
							if (entries[i].hasPermission(0, 1)) tmp |= 2;    // Owner WRITE
							if (entries[i].hasPermission(0, 0)) tmp |= 4;    // Owner READ
							details[i] += tmp;
							
							tmp = 0;
							if (entries[i].hasPermission(1, 2)) tmp = 1;    // Group EXECUTE
							if (entries[i].hasPermission(1, 1)) tmp |= 2;    // Group WRITE
							if (entries[i].hasPermission(1, 0)) tmp |= 4;    // Group READ
							details[i] += tmp;
							
							tmp = 0;
							if (entries[i].hasPermission(2, 2)) tmp = 1;    // Other EXECUTE
							if (entries[i].hasPermission(2, 1)) tmp |= 2;    // Other WRITE
							if (entries[i].hasPermission(2, 0)) tmp |= 4;    // Other READ
							details[i] += tmp;
						}
						result = details;
					}
				}
			}
			catch (Exception e) { setError(e.toString()); }
		}
		return(result);
	}
	
	public final boolean download(String fromPath, String toPath)
	{
		boolean result = false;
		if (checkConnected())
		{
			FileOutputStream fo = null;
			try
			{
				fo = new FileOutputStream(toPath);
				if (!connection.retrieveFile(fromPath, fo))
				{
					fo.close();
					setError("Download Failed");
				}
				else
				{
					fo.flush();
					// Flushing and syncing make sure the data has reached the disk before true is
					// returned.
					fo.getFD().sync();
					fo.close();
					result = true;
				}
			}
			catch (Exception e) { setError(e.toString());if (fo != null) { try { fo.close(); } catch (IOException x) {} }}
		}
		return(result);
	}
	
	public final boolean upload(String fileName, String toPath)
	{
		boolean result = false;
		if (checkConnected())
		{
			FileInputStream fi = null;
			try
			{
				fi = new FileInputStream(fileName);
				if (!connection.storeFile(toPath, fi))
				{
					fi.close();
					setError("Upload Failed");
				}
				else
				{
					fi.close();
					result = true;
				}
			}
			catch (Exception e) { setError(e.toString());if (fi != null) { try { fi.close(); } catch (IOException x) {} }}
		}
		return(result);
	}
	
	public final String[] listDirectory(String path, String options)
	{
		String result[] = null;
		if (checkConnected())
		{
			try
			{
					// Unlike changeDirectory, this listing does not update the cached entries.
					int str = connection.sendCommand(path, options);
					if(FTPReply.isPositiveCompletion(str))
					{
						result = connection.getReplyStrings();
					}
			}
			catch (Exception e) { setError(e.toString());}
		}
		return(result);
	}
	
	public final boolean deleteFile(String fullPath)
	{
		boolean result = false;
		if (checkConnected())
		{
			try
			{
				int str = connection.sendCommand(22, fullPath);
				// Only the reply string is tested, so a server that answers but refuses still
				// yields false with this message.
				if (!FTPReply.isPositiveCompletion(str)) setError("Delete Failed");
				else {result = true;}
			}
			catch (Exception e) { setError(e.toString());}
		}
		return(result);
	}
	
	public final boolean removeDirectory(String pathDescriptor)
	{
		boolean result = false;
		if (checkConnected())
		{
			try
			{
				int str = connection.sendCommand(23, pathDescriptor);
				if (!FTPReply.isPositiveCompletion(str)) setError("RMDIR Failed");
				else {result = true;}
			}
			catch (Exception e) { setError(e.toString());}
		}
		return(result);
	}
	
	public final boolean makeDirectory(String pathDescriptor)
	{
		boolean result = false;
		if (checkConnected())
		{
			try
			{
				int str = connection.sendCommand(24, pathDescriptor);
				if (!FTPReply.isPositiveCompletion(str)) setError("MKDIR Failed");
				else {result = true;}
			}
			catch (Exception e) { setError(e.toString());}
		}
		return(result);
	}
	
	public final boolean rename(String fromPath, String toPath)
	{
		boolean result = false;
		if (checkConnected())
		{
			try
			{
				int str1 = connection.sendCommand(19, fromPath);
				boolean ok = false;
				// The second command is sent only when the first reply passes isPositiveIntermediate, a different
				// test from the isPositiveCompletion used for the final reply.
				if (FTPReply.isPositiveIntermediate(str1))
				{
					int str2 = connection.sendCommand(20, toPath);
					if (FTPReply.isPositiveCompletion(str2)) ok = true;
				}
				if (!ok)
				{
					setError("Rename Failed");
				}
				else
				{
					result = true;
				}
			} catch (Exception e) { setError(e.toString());	}
		}
		return(result);
	}
	
	private void setError(String msg)
	{
		// Keeps the first message and ignores later ones; passing null clears it so the next
		// message is stored.
		if ((error == null) || (msg == null))
		{
			error = msg;
		}
	}
}
