/*
 * Configuration fixed when the service is initialised: restricted parameter identifiers, plus a
 * public key and root certificates for each directory server id. addDirectoryServer writes both
 * maps under the same id, and the getters read them back. The restricted list is copied and cannot
 * change after construction, while directory servers can be added at any time.
 */
package com.adyen.threeds2.parameters;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration given to the service on initialisation: the identifiers of the device parameters
 * the app does not allow to be collected, and the keys of the directory servers it works with.
 */
public final class ConfigParameters {
    private final Collection<String> restrictedParameters;
    private final Map<String, String> directoryServerPublicKeys = new HashMap<>();
    private final Map<String, List<X509Certificate>> directoryServerRootCertificates = new HashMap<>();

    public ConfigParameters() {
        this(Collections.<String>emptyList());
    }

    public ConfigParameters(Collection<String> restrictedParameters) {
        // The copy keeps later changes to the caller's collection out. A null collection throws
        // NullPointerException when ArrayList copies it.
        this.restrictedParameters = Collections.unmodifiableList(new ArrayList<>(restrictedParameters));
    }

    public Collection<String> getRestrictedParameters() {
        return restrictedParameters;
    }

    /**
     * @param publicKey        the key the device data is encrypted for, as a JSON Web Key.
     * @param rootCertificates the certificates an ACS's signed content must chain up to.
     */
    public void addDirectoryServer(String directoryServerId, String publicKey, List<X509Certificate> rootCertificates) {
        // Adding an id again replaces both its key and its certificates.
        directoryServerPublicKeys.put(directoryServerId, publicKey);
        // A copy of the list is stored, so the caller can reuse its list. A null list throws
        // NullPointerException.
        directoryServerRootCertificates.put(directoryServerId, new ArrayList<>(rootCertificates));
    }

    public String getDirectoryServerPublicKey(String directoryServerId) {
        // An id never added gives null.
        return directoryServerPublicKeys.get(directoryServerId);
    }

    public List<X509Certificate> getDirectoryServerRootCertificates(String directoryServerId) {
        // Returns the stored list itself, not a copy, so changes made through it change the
        // configuration.
        return directoryServerRootCertificates.get(directoryServerId);
    }
}
