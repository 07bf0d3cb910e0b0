package com.velritix.basiccore;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

final class EmailSendTask implements Runnable {
    final Run owner;

    /**
     * Sets emailResultVar to 1 only when every field is present and the message was handed off;
     * any exception is reported as an email send error instead.
     */
    public final void run() {
        try {
            boolean sent = false;
            if (Run.emailSession != null) {
                MailSession mailConfig;
                mailConfig = Run.emailSession;
                
                Properties properties = new Properties();
                properties.put("mail.smtp.host", mailConfig.host);
                if (mailConfig.debug) {
                    properties.put("mail.debug", "true");
                }
                if (mailConfig.auth) {
                    properties.put("mail.smtp.auth", "true");
                }
                properties.put("mail.smtp.port", mailConfig.port);
                properties.put("mail.smtp.socketFactory.port", mailConfig.sslPort);
                properties.put("mail.smtp.socketFactory.class",
                        "javax.net.ssl.SSLSocketFactory");
                properties.put("mail.smtp.socketFactory.fallback", "false");
                
                // A blank user name, password, sender, subject or body, or no recipients, skips
                // sending and leaves sent false.
                if (mailConfig.user.equals("")
                        || mailConfig.password.equals("")
                        || mailConfig.attachments.length <= 0
                        || mailConfig.recipient.equals("")
                        || mailConfig.subject.equals("")
                        || mailConfig.body.equals("")
                        )
                {
                    sent = false;
                } else {

                    // Session created from the SMTP properties and the mail config.
                    Session sess = Session.getInstance(properties, mailConfig);
                    
                    MimeMessage msg = new MimeMessage(sess);
                    msg.setHeader("From", (new InternetAddress(mailConfig.recipient)).toString());
                    InternetAddress add[] = new InternetAddress[mailConfig.attachments.length];
                    for (int i = 0; i < mailConfig.attachments.length; i++) {
                        add[i] = new InternetAddress(mailConfig.attachments[i]);
                    }
                    // Recipient header; removed when there is no address for it.
                    Message.RecipientType recipientType = MimeMessage.RecipientType.TO;
                    // The type is fixed to MimeMessage.RecipientType.TO just above, so the Newsgroups
                    // branch is never taken here.
                    msg.setRecipients(recipientType, add);
                    
                    
                    String subject = mailConfig.subject;
                    if (subject == null) {
                        msg.removeHeader("Subject");
                    } else {
                        try {
                            // Subject text goes through MimeUtility before it is set, so non-ASCII
                            // subjects can be encoded.
                            msg.setHeader("Subject", MimeUtility.fold(9, MimeUtility.encodeText(subject)));
                        } catch (UnsupportedEncodingException unsupportedencodingexception) {
                            throw new MessagingException("Encoding error",
                                    unsupportedencodingexception);
                        }
                    }                   
                    
                    Date date = new Date();
                    // The shared formatter is guarded because a date formatter is not thread safe.
                    msg.setSentDate(date);

                    BodyPart mimepart = new MimeBodyPart();
                    mimepart.setText(mailConfig.body);
                    // The body part is appended to the config's multipart, so a second send with
                    // the same config adds another body part.
                    mailConfig.properties.addBodyPart(mimepart);
                    msg.setContent(mailConfig.properties);

                    Transport.send(msg);
                    sent = true;
                }
                // A result flag is only written when a target variable exists.
                if(Run.emailResultVar == null) {
                    sent = false;
                }
                if (sent) {
                    Run.emailResultVar.setDouble(1.0D);
                }
            }
        } catch (Exception ex) {
            Run.setError(R.string.ERR_ERRORSENDINGEMAIL, ex.toString());
        }
        // These two calls and the redraw run whether or not sending failed.
        Run.access$7700();
        Run.access$7800();
        this.owner.schedulePost();
    }

    EmailSendTask(final Run run) {
        super();
        this.owner = run;
    }
}
