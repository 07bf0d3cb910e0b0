package com.velritix.basiccore;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

final class EmailSendTask implements Runnable {
    final Run owner;

    /**
     * Sets currentVariable to 1 only when every field is present and the message was handed off;
     * any exception is reported as an email send error instead.
     */
    public final void run() {
        try {
            boolean flag = false;
            if (Run.canvasHolder != null) {
                EmailConfig mailConfig;
                mailConfig = Run.canvasHolder;
                
                Properties properties = new Properties();
                properties.put("mail.smtp.host", mailConfig.host);
                if (mailConfig.debug) {
                    properties.put("mail.debug", "true");
                }
                if (mailConfig.useAuth) {
                    properties.put("mail.smtp.auth", "true");
                }
                properties.put("mail.smtp.port", mailConfig.port);
                properties.put("mail.smtp.socketFactory.port", mailConfig.socketFactoryPort);
                properties.put("mail.smtp.socketFactory.class",
                        "javax.net.ssl.SSLSocketFactory");
                properties.put("mail.smtp.socketFactory.fallback", "false");
                
                // A blank user name, password, sender, subject or body, or no recipients, skips
                // sending and leaves flag false.
                if (mailConfig.userName.equals("")
                        || mailConfig.password.equals("")
                        || mailConfig.recipients.length <= 0
                        || mailConfig.sender.equals("")
                        || mailConfig.subject.equals("")
                        || mailConfig.body.equals("")
                        )
                {
                    flag = false;
                } else {

                    // Session created from the SMTP properties and the mail config.
                    b.b.x sess = b.b.x.a(properties, mailConfig);
                    
                    b.b.b.m msg = new b.b.b.m(sess);
                    msg.a("From", (new b.b.b.g(mailConfig.sender)).toString());
                    b.b.b.g add[] = new b.b.b.g[mailConfig.recipients.length];
                    for (int i = 0; i < mailConfig.recipients.length; i++) {
                        add[i] = new b.b.b.g(mailConfig.recipients[i]);
                    }
                    // Recipient header; removed when there is no address for it.
                    b.b.m recipientType = b.b.b.n.a;
                    // The type is fixed to b.b.b.n.a just above, so the Newsgroups branch is never
                    // taken here.
                    if (recipientType == b.b.b.n.e) {
                        if (add.length == 0) {
                            msg.d("Newsgroups");
                        } else {
                            msg.a("Newsgroups", b.b.b.t.a(add));
                        }
                    } else {
                        String headerName = b.b.b.m.b(recipientType);
                        String addressList = b.b.b.g.a(add);
                        if (addressList == null) {
                            msg.d(headerName);
                        } else {
                            msg.a(headerName, addressList);
                        }
                    }                   
                    
                    
                    String subject = mailConfig.subject;
                    if (subject == null) {
                        msg.d("Subject");
                    } else {
                        try {
                            // Subject text goes through b.b.b.r before it is set, so non-ASCII
                            // subjects can be encoded.
                            msg.a("Subject", b.b.b.r.a(9, b.b.b.r.b(subject)));
                        } catch (UnsupportedEncodingException unsupportedencodingexception) {
                            throw new b.b.n("Encoding error",
                                    unsupportedencodingexception);
                        }
                    }                   
                    
                    Date date = new Date();
                    // The shared formatter is guarded because a date formatter is not thread safe.
                    synchronized (b.b.b.m.m_2) {
                        msg.a("Date", b.b.b.m.m_2.format(date));
                    }

                    b.b.d_2 mimepart = new b.b.b.l();
                    mimepart.b(mailConfig.body);
                    // The body part is appended to the config's multipart, so a second send with
                    // the same config adds another body part.
                    mailConfig.multipart.a(mimepart);
                    msg.a(mailConfig.multipart);

                    msg.b();
                    b.b.ag.a(msg, msg.a());
                    flag = true;
                }
                // A result flag is only written when a target variable exists.
                if(Run.currentVariable == null) {
                    flag = false;
                }
                if (flag) {
                    Run.currentVariable.setNumber(1.0D);
                }
            }
        } catch (Exception ex) {
            Run.setError(R.string.ERR_ERRORSENDINGEMAIL, ex.toString());
        }
        // These two calls and the redraw run whether or not sending failed.
        Run.access$7700();
        Run.access$7800();
        this.owner.requestRedraw();
    }

    EmailSendTask(final Run run) {
        super();
        this.owner = run;
    }
}
