package com.ft.cloudsign.util.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PrivateKeySignature;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class PdfSignUtilTest {

	/** 用自签名证书在本地签署PDF */
	private static byte[] signLocally(byte[] pdf) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=test");
		Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(), new Date(System.currentTimeMillis() + 86400000L), name, pair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PdfStamper stamper = PdfStamper.createSignature(new PdfReader(pdf), out, '\0');
		MakeSignature.signDetached(stamper.getSignatureAppearance(), new BouncyCastleDigest(),
				new PrivateKeySignature(pair.getPrivate(), "SHA-256", "BC"), new Certificate[] {cert},
				null, null, null, 0, MakeSignature.CryptoStandard.CMS);
		return out.toByteArray();
	}

	@Test
	public void tellsAndRemovesSignatures() throws Exception {
		byte[] plain = PdfHelperTest.makePdf(1);
		assertFalse(PdfSignUtil.hasSignatures(plain));
		assertArrayEquals(plain, PdfSignUtil.removeSignatures(plain));
		byte[] signed = signLocally(plain);
		assertTrue(PdfSignUtil.hasSignatures(signed));
		assertFalse(PdfSignUtil.hasSignatures(PdfSignUtil.removeSignatures(signed)));
	}
}
