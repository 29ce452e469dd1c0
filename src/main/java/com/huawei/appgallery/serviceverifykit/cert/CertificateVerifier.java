/*
 * Checks certificates supplied as a JSON array of Base64 strings. parseCertificateChain turns the
 * array into X509Certificate objects. verifyChain walks them from a leaf certificate's key,
 * checking signatures, validity dates and CA flags. The subject matchers and verifySignature test
 * a single certificate against expected names or signed data. Entries that fail to decode are
 * logged and dropped rather than aborting the list, and a certificate can also be loaded from the
 * app's assets. The class holds no state: every method is static, and failures are reported
 * through Logger2 and a false, null or empty result.
 */
package com.huawei.appgallery.serviceverifykit.cert;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.appgallery.serviceverifykit.cert.log.Logger2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class CertificateVerifier
{
  /**
   * Returns null for null or empty input, for a CertificateException (which is logged) or when the
   * factory yields a certificate that is not an X509Certificate.
   */
  private static X509Certificate parseCertificate(byte[] data)
  {
    if ((data != null) && (data.length != 0))
    {
      try
      {
        String s1 = XorStringCodec.xorTransform("").intern();
        CertificateFactory certificateFactory = CertificateFactory.getInstance(s1);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);

        Certificate certificate = certificateFactory.generateCertificate(inputStream);
        if ((certificate instanceof X509Certificate))
        {
          return (X509Certificate)certificate;
        }
      }
      catch (CertificateException data_exception)
      {
        Logger2 logger = Logger2.logger;
        String s1 = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(data_exception.getMessage()).toString();
        logger.error(XorStringCodec.xorTransform("").intern(), s1);
        return null;
      }
    }
    else {
      return null;
    }
    return null;
  }

  /**
   * Null or empty text yields null without reaching the decoder; otherwise the Base64 bytes go to
   * parseCertificate, so a malformed entry also ends as null.
   */
  private static X509Certificate decodeCertificate(String data)
  {
    if (TextUtils.isEmpty(data)) {
      return null;
    }
    byte[] encodeCertificate = Base64Helper.decode(data);
    return parseCertificate(encodeCertificate);
  }

  // Returns the value of the given attribute in a distinguished name, or null if it is absent
  private static String extractDnValue(String dn, String attribute)
  {
    // The key is searched for in an upper-cased copy, but substrings are cut from the original, so
    // the returned value keeps its case; this assumes both strings have the same length.
    String dnUpper = dn.toUpperCase(Locale.getDefault());
    String key = new StringBuilder(attribute).append(XorStringCodec.xorTransform("").intern()).toString();
    int index = dnUpper.indexOf(key);
    if (index == -1) {
      return null;
    }
    // The value ends at the next separator after the match start, or at the end of the name when
    // none follows.
    int endIndex = dn.indexOf(XorStringCodec.xorTransform("").intern(), index);
    // Skips the attribute name plus one more character; for example, an attribute of length 2
    // found at index 10 gives a value starting at index 13.
    int key1 = index + attribute.length() + 1;
    if (endIndex != -1) {
      return dn.substring(key1, endIndex);
    }
    return dn.substring(key1);
  }

  /**
   * Counts as a CA only when basic constraints mark it as one (getBasicConstraints returns -1
   * otherwise) and the key-usage extension is present with that bit set.
   */
  private static boolean isCaCertificate(X509Certificate certificate)
  {
    if (certificate == null) {
      return false;
    }
    if (certificate.getBasicConstraints() == -1) {
      return false;
    }
    // index 5 is the keyCertSign usage bit
    boolean[] keyUsage = certificate.getKeyUsage();
    return keyUsage != null && keyUsage[5];
  }

  /**
   * Index 0 is skipped, so only the entries from the second onward must be CAs; an empty or
   * single-entry list passes.
   */
  private static boolean areIntermediatesCa(List<X509Certificate> chain)
  {
    for (int index = 1; index < chain.size(); ++index)
    {
      X509Certificate cert = chain.get(index);
      if (!isCaCertificate(cert)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Malformed JSON or an array of fewer than two entries yields an empty list, and entries that
   * fail to decode are dropped, so the result can be shorter than the array.
   */
  public static List<X509Certificate> parseCertificateChain(String jsonChain)
  {
    List<String> certificateList = parseJsonStringList(jsonChain);
    return parseCertificateList(certificateList);
  }

  // Arrays with fewer than two entries yield an empty list
  private static List<String> parseJsonStringList(String json)
  {
    try
    {
      JSONArray jsonArray = new JSONArray(json);
      int length = jsonArray.length();
      int minLength = 1;
      if (length <= minLength) {
         return Collections.emptyList();
      }
      List<String> result = new ArrayList<String>(jsonArray.length());
      int index = 0;
      for (int count = jsonArray.length(); index < count; ++index)
      {
        String item = jsonArray.getString(index);
        result.add(item);
      }
      return result;
    }
    catch (JSONException jsonException)
    {
        Logger2 logger = Logger2.logger;
        String message = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(jsonException.getMessage()).toString();
      logger.error(XorStringCodec.xorTransform("").intern(), message);
      return Collections.emptyList();
    }
  }

  private static List<X509Certificate> parseCertificateList(List<String> encodedCertificates)
  {
    String tag = XorStringCodec.xorTransform("").intern();
    // A null list gets a warning and a fresh, mutable empty list.
    if (encodedCertificates == null)
    {
      Logger2.logger.warn(tag, XorStringCodec.xorTransform("").intern());
      return new ArrayList<X509Certificate>();
    }
    List<X509Certificate> certificateList = new ArrayList<X509Certificate>(encodedCertificates.size());
    for (String encodedCert : encodedCertificates)
    {
      X509Certificate certificate = decodeCertificate(encodedCert);
      // An undecodable entry is logged and skipped, and the remaining certificates keep their
      // original order.
      if (certificate == null)
      {
          Logger2.logger.error(tag, XorStringCodec.xorTransform("").intern());
      }
      else
      {
        certificateList.add(certificate);
      }
    }
    return certificateList;
  }

  /**
   * True only when all three inputs are present and the subject DN holds the field with exactly
   * the expected value; an absent field gives null, which never equals a non-empty expected value.
   */
  private static boolean matchesSubjectField(X509Certificate certificate, String field, String expectedValue)
  {
    if ((certificate == null) || (TextUtils.isEmpty(field)) || (TextUtils.isEmpty(expectedValue))) {
      return false;
    }
    Principal subjectDn = certificate.getSubjectDN();
    String subjectName = subjectDn.getName();
    String actualValue = extractDnValue(subjectName, field);
    return expectedValue.equals(actualValue);
  }

  /**
   * Same check as matchesSubject, but with a different codec-supplied attribute name.
   */
  public static boolean matchesSubjectAttribute(X509Certificate certificate, String fingerprint)
  {
      String attribute = XorStringCodec.xorTransform("").intern();
      return matchesSubjectField(certificate, attribute, fingerprint);
  }

  public static boolean matchesSubject(X509Certificate certificate, String expectedSubject)
  {
    String attribute = XorStringCodec.xorTransform("").intern();
    return matchesSubjectField(certificate, attribute, expectedSubject);
  }

  /**
   * The algorithm is the one named in the certificate itself, so the data must have been signed
   * with that algorithm and the matching private key; empty data is accepted, while an empty
   * signature is rejected.
   */
  public static boolean verifySignature(X509Certificate certificate, byte[] data, byte[] signature)
  {
    String tag = XorStringCodec.xorTransform("").intern();
    if ((certificate == null) || (data == null) || (signature == null) || (signature.length == 0))
    {
      Logger2.logger.warn(tag, XorStringCodec.xorTransform("").intern());
      return false;
    }
    try
    {
      String algorithm = certificate.getSigAlgName();
      Signature signatureVerifier = Signature.getInstance(algorithm);
      PublicKey publicKey = certificate.getPublicKey();
      signatureVerifier.initVerify(publicKey);
      signatureVerifier.update(data);
      return signatureVerifier.verify(signature);
    }
    catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException e)
    {
      // Algorithm lookup, key and signature failures are logged and reported as false rather than
      // thrown.
      Logger2.logger.error(tag, XorStringCodec.xorTransform("").intern(), e);
    }
    return false;
  }

  public static boolean verifyChain(X509Certificate leafCert, List<X509Certificate> chain)
  {
    if ((chain == null) || (chain.size() == 0)) {
      return false;
    }
    String tag = XorStringCodec.xorTransform("").intern();
    if (leafCert == null)
    {
      Logger2.logger.error(tag, XorStringCodec.xorTransform("").intern());
      return false;
    }
    try
    {
      // Validity is checked against the current time; an expired or not-yet-valid leaf ends the
      // check with false.
      leafCert.checkValidity();
    }
    catch (CertificateExpiredException | CertificateNotYetValidException e)
    {
        Logger2.logger.error(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(e.getMessage()).toString());
      return false;
    }
    // Walk the chain from its last entry towards the first, each signed by the previous key
    PublicKey parentPublicKey = leafCert.getPublicKey();
    // For a chain [A, B], B is verified with the leaf's key and then A with B's key; each entry
    // must also be within its validity dates.
    int index = chain.size() - 1;
    while (index >= 0)
    {
      X509Certificate currentCert = chain.get(index);
      // A null entry stops the walk with false.
      if (currentCert == null) {
        return false;
      }
      try
      {
        currentCert.verify(parentPublicKey);
        currentCert.checkValidity();
        parentPublicKey = currentCert.getPublicKey();
      }
      catch (CertificateException|NoSuchAlgorithmException|InvalidKeyException|NoSuchProviderException|SignatureException certificateException) {
         Logger2.logger.error(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(certificateException.getMessage()).toString());
        return false;
      }
      --index;
    }
    // Signatures and dates alone do not pass the chain: the entries after the first must also be
    // CA certificates.
    return areIntermediatesCa(chain);
  }

  /**
   * Returns null when the asset is missing, unreadable or not a certificate, and each of these
   * cases is logged with its own message.
   */
  public static X509Certificate loadCertificateFromAssets(Context context)
  {
    String closeFailedMessage = XorStringCodec.xorTransform("").intern();
    String tag = XorStringCodec.xorTransform("").intern();
    InputStream inputStream = null;
    X509Certificate certificate = null;
    try
    {
      String filename = XorStringCodec.xorTransform("").intern();
      // The asset name and the factory type both come from codec-produced strings, and the
      // filename variable is reused for the second.
      inputStream = context.getResources().getAssets().open(filename);
      filename = XorStringCodec.xorTransform("").intern();
      CertificateFactory certificateFactory = CertificateFactory.getInstance(filename);
      certificate = (X509Certificate)certificateFactory.generateCertificate(inputStream);
    }
    catch (Resources.NotFoundException notFound)
    {
        Logger2.logger.error(tag, XorStringCodec.xorTransform("").intern());
    }
    catch (IOException ioException)
    {
        Logger2.logger.error(tag, XorStringCodec.xorTransform("").intern());
    }
    catch (CertificateException certException)
    {
        Logger2.logger.error(tag, XorStringCodec.xorTransform("").intern());
    }
    finally
    {
      // The stream is closed whether or not parsing succeeded; a failed close is only logged and
      // does not discard a certificate that was already parsed.
      if (inputStream != null) {
        try
        {
          inputStream.close();
        }
        catch (IOException e)
        {
          Logger2.logger.error(tag, closeFailedMessage);
        }
      }
    }
    return certificate;
  }
}
