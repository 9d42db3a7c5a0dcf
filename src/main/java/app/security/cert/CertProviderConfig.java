/*
 * Maps the JSON key cert_provider_command to a list of strings, which getCommands returns as is.
 */
package app.security.cert;

import com.google.api.client.util.Key;

import java.util.List;

public class CertProviderConfig extends com.google.api.client.json.GenericJson {
  @Key("cert_provider_command")
  private List<String> commands;

  public final List getCommands() {
    return commands;
  }
}
