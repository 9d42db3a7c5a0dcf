package app.security.cert;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

/**
 * Provides access to a {@link KeyStore}.
 */
public interface KeyStoreProvider {

  /**
   * Load KeyStore.
   */
  KeyStore loadKeyStore()
          throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
                 InvalidKeySpecException;

  /**
   * Query whether KeyStore is available for use.
   */
  boolean isAvailable();

  /**
   * Get the provider name.
   */
  String getProviderName();
}
