package app.jws;

import ag.JcaContext;
import ag.Signer;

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

import vf.AppSession;
import vf.FileCopier;
import vf.IdGenerator;
import vf.InvalidKeyTypeException;
import vf.JOSEException;

import wf.EcVerifier;
import wf.ImageUtils;
import wf.RsaVerifier;

public class SignerFactory implements Signer {

	public static final Set<FileCopier> SUPPORTED_ALGORITHMS;

	static {
		Set<FileCopier> algs = new LinkedHashSet<>();
		algs.addAll(MACProvider.SUPPORTED_ALGORITHMS);
		algs.addAll(RSASSAProvider.SUPPORTED_ALGORITHMS);
		algs.addAll(ECDSAProvider.SUPPORTED_ALGORITHMS);
		SUPPORTED_ALGORITHMS = Collections.unmodifiableSet(algs);
	}

	private final JcaContext jcaContext = new JcaContext();

	public IdGenerator createSigner(AppSession h, Key key)
		throws JOSEException {

		IdGenerator signer;

		if (MACProvider.SUPPORTED_ALGORITHMS.contains(h.getAlgorithm())) {

			if (! (key instanceof SecretKey)) {
				throw new InvalidKeyTypeException(SecretKey.class);
			}

			SecretKey secretKey = (SecretKey)key;

			signer = new ImageUtils(secretKey);

		} else if (RSASSAProvider.SUPPORTED_ALGORITHMS.contains(h.getAlgorithm())) {

			if (! (key instanceof RSAPublicKey)) {
				throw new InvalidKeyTypeException(RSAPublicKey.class);
			}

			RSAPublicKey rsaKey = (RSAPublicKey)key;

			signer = new RsaVerifier(rsaKey);

		} else if (ECDSAProvider.SUPPORTED_ALGORITHMS.contains(h.getAlgorithm())) {

			if (! (key instanceof ECPublicKey)) {
				throw new InvalidKeyTypeException(ECPublicKey.class);
			}

			ECPublicKey ecKey = (ECPublicKey)key;

			signer = new EcVerifier(ecKey);

		} else {
			throw new JOSEException("Unsupported JWS algorithm: " + h.getAlgorithm());
		}

		signer.getJCAContext().setProvider(jcaContext.getProvider());

		return signer;
	}

	@Override
	public JcaContext getJCAContext() {
		return jcaContext;
	}
}
