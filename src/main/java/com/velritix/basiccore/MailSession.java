/*
 * Holds mail-sending settings: server host and ports, user credentials, recipient, subject, body,
 * debug and auth flags, a properties object and attachments. The constructor passes five MIME type
 * and handler strings to mc.addMailcap and then hands mc back to CommandMap.setDefaultCommandMap.
 */
package com.velritix.basiccore;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.internet.MimeMultipart;

public final class MailSession extends Authenticator {

	// The system property basiccore.smtp ("host:port") points the session at another SMTPS server.
	String host = System.getProperty("basiccore.smtp", "smtp.gmail.com:465").split(":")[0];
	String port = System.getProperty("basiccore.smtp", "smtp.gmail.com:465").split(":")[1];
	String sslPort = port;
	String user = "";
	String password = "";
	String recipient = "";
	String subject = "";
	String body = "";
	boolean debug = false;
	boolean auth = true;
	Multipart properties = new MimeMultipart();
	String[] attachments;

	public MailSession() {
		// registra i gestori dei tipi MIME nella command map predefinita
		MailcapCommandMap mc=(MailcapCommandMap)CommandMap.getDefaultCommandMap();
		mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
		mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
		mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
		mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
		CommandMap.setDefaultCommandMap(mc);
	}

	public MailSession(String user, String password) {
		this();
		this.user = user;
		this.password = password;
	}

	/**
	 * Builds a new PasswordAuthentication from the current user and password on every call, so changes made after
	 * construction are seen.
	 */
	@Override
	public final PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
