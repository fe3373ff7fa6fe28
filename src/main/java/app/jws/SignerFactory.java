/*
 * Builds a Nimbus JOSE signature verifier that matches the algorithm named in a JWS header and the
 * key supplied. The algorithm is looked up in the HMAC, RSA and EC provider sets in that order.
 * The key's type is then checked against that family, and the factory's own JCA provider is copied
 * onto each verifier it returns.
 */
package app.jws;

import com.nimbusds.jose.jca.JCAContext;
import com.nimbusds.jose.proc.JWSVerifierFactory;

import com.nimbusds.jose.crypto.impl.ECDSAProvider;
import com.nimbusds.jose.crypto.impl.MACProvider;
import com.nimbusds.jose.crypto.impl.RSASSAProvider;

import java.security.Key;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.crypto.SecretKey;

import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.KeyTypeException;
import com.nimbusds.jose.JOSEException;

import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jose.crypto.RSASSAVerifier;

public class SignerFactory implements JWSVerifierFactory {

	public static final Set<JWSAlgorithm> SUPPORTED_ALGORITHMS;

	static {
		// LinkedHashSet keeps the HMAC, then RSA, then EC order and drops duplicates. The
		// published set is read-only.
		Set<JWSAlgorithm> algs = new LinkedHashSet<>();
		algs.addAll(MACProvider.SUPPORTED_ALGORITHMS);
		algs.addAll(RSASSAProvider.SUPPORTED_ALGORITHMS);
		algs.addAll(ECDSAProvider.SUPPORTED_ALGORITHMS);
		SUPPORTED_ALGORITHMS = Collections.unmodifiableSet(algs);
	}

	private final JCAContext jcaContext = new JCAContext();

	public JWSVerifier createJWSVerifier(JWSHeader h, Key key)
		throws JOSEException {

		JWSVerifier verifier;

		// HMAC algorithms need a SecretKey. A key of the wrong type raises KeyTypeException naming
		// the expected class, instead of failing later during verification.
		if (MACProvider.SUPPORTED_ALGORITHMS.contains(h.getAlgorithm())) {

			if (! (key instanceof SecretKey)) {
				throw new KeyTypeException(SecretKey.class);
			}

			SecretKey secretKey = (SecretKey)key;

			verifier = new MACVerifier(secretKey);

		} else if (RSASSAProvider.SUPPORTED_ALGORITHMS.contains(h.getAlgorithm())) {

			if (! (key instanceof RSAPublicKey)) {
				throw new KeyTypeException(RSAPublicKey.class);
			}

			RSAPublicKey rsaKey = (RSAPublicKey)key;

			verifier = new RSASSAVerifier(rsaKey);

		} else if (ECDSAProvider.SUPPORTED_ALGORITHMS.contains(h.getAlgorithm())) {

			if (! (key instanceof ECPublicKey)) {
				throw new KeyTypeException(ECPublicKey.class);
			}

			ECPublicKey ecKey = (ECPublicKey)key;

			verifier = new ECDSAVerifier(ecKey);

		} else {
			// An algorithm outside all three sets is rejected before any key check.
			throw new JOSEException("Unsupported JWS algorithm: " + h.getAlgorithm());
		}

		// The provider is copied when the verifier is created, so a provider set later through
		// getJCAContext applies only to verifiers created after that.
		verifier.getJCAContext().setProvider(jcaContext.getProvider());

		return verifier;
	}

	@Override
	public Set<JWSAlgorithm> supportedJWSAlgorithms() {
		return SUPPORTED_ALGORITHMS;
	}

	@Override
	public JCAContext getJCAContext() {
		return jcaContext;
	}
}
