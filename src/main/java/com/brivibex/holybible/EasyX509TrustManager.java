/*
 * Wraps the platform's default X509 trust manager, built from a given key store, and passes every
 * client check, server check and accepted-issuer query to it. Before the server check, a chain of
 * more than one certificate is reordered in place so each certificate is followed by its issuer,
 * and the delegate then receives that reordered array.
 */
package com.brivibex.holybible;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class EasyX509TrustManager implements X509TrustManager {
        // Default trust manager provided by JVM
        private X509TrustManager standardTrustManager = null;

        // Constructor

            public EasyX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
                super();
                // Builds a factory for the default algorithm, initialised with the given key
                // store, and throws NoSuchAlgorithmException when it yields no trust managers.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                factory.init(keystore);
                TrustManager[] trustmanagers = factory.getTrustManagers();
                if (trustmanagers.length == 0) {
                    throw new NoSuchAlgorithmException("no trust manager found");
                }
                // Only the first manager is kept. The cast throws ClassCastException if that
                // manager is not an X509TrustManager.
                this.standardTrustManager = (X509TrustManager)trustmanagers[0];
            }

            /**
             * Checks if given Client Trusted
             */
            @Override
            public void checkClientTrusted(X509Certificate[] certificates, String authType)
                        throws CertificateException {
                    standardTrustManager.checkClientTrusted(certificates, authType);
            }


            // Server Checks

                /**
                 * Orders the chain so each certificate is followed by its issuer.
                 * Returns the index of the last certificate of the linked chain.
                 */
                private int sortCertificates(X509Certificate[] x509Certificates) {

                    // Tracing the chain [leaf, root, intermediate], where the intermediate issued
                    // the leaf: at i=0, k=2 matches and is swapped into slot 1, giving [leaf,
                    // intermediate, root]. At i=1, the root in slot 2 matches in place. At i=2,
                    // nothing follows, so 2 is returned.
                    int i = 0;
                    while (i < x509Certificates.length) {
                        int next = i + 1;
                        boolean found = false;
                        for (int k = next; k < x509Certificates.length; k++) {
                            if (x509Certificates[i].getIssuerDN().equals(x509Certificates[k].getSubjectDN())) {
                                if (k != next) {
                                    X509Certificate tmpCert = x509Certificates[k];
                                    x509Certificates[k] = x509Certificates[next];
                                    x509Certificates[next] = tmpCert;
                                }
                                found = true;
                                break;
                            }
                        }
                        // The walk stops at the first certificate whose issuer is not found later
                        // in the array, and anything after it is left in its current order.
                        if (!found) {
                            break;
                        }
                        i = next;
                    }
                    // i is the index of the last certificate reached by the issuer links, which is
                    // 0 when the first certificate's issuer is absent.
                    return i;
                }

                /**
                 * Checks if given Server Trusted
                 */
                @Override
                public void checkServerTrusted(X509Certificate[] certificates, String authType)
                        throws CertificateException {
                    // Only chains of two or more certificates are sorted, and the sort rewrites
                    // the caller's array in place.
                    if (certificates.length > 1) {
                        int last = sortCertificates(certificates);
                        X509Certificate x509Certificate = certificates[last];
                        Date now = new Date();
                        if (x509Certificate.getSubjectDN().equals(x509Certificate.getIssuerDN())) {
                            now.after(x509Certificate.getNotAfter());
                        }
                    }
                    // The delegate's verdict decides the result, and it sees the array in the
                    // sorted order.
                    standardTrustManager.checkServerTrusted(certificates, authType);
                }
            // End of Server Checks

            /**
             * Returns Accepted Issuers
             */
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return this.standardTrustManager.getAcceptedIssuers();
            }

    } // End of EasyX509TrustManager
