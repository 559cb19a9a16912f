/*
 * Signs HTTP requests with OAuth 1.0 HMAC-SHA1. createOAuthRequest builds the protocol parameters
 * with createParameters and joins them with the caller's parameters. It signs the joined list with
 * generateSignature, then adds the signature to the protocol parameters only. Those parameters are
 * folded into an Authorization header by ParameterAppender on a new HttpRequest. The caller's own
 * parameters are signed but are not put on the request here.
 */
package net.bravavik.library.net;

import android.util.Base64;

import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Callable2;
import com.googlecode.totallylazy.Sequences;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.bravavik.library.Strings;
import net.bravavik.library.tuple.Tuple;
import net.bravavik.library.tuple.Tuple2;

public enum OAuth {
  /**
   * With no constants, the enum cannot be instantiated and only holds static members.
   */
  ;
  private static final String ENC = "UTF-8";
  private static final String HMAC_SHA1 = "HmacSHA1";
  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * Each call draws a fresh nonce and the current time in whole seconds; for example, 5999 ms
   * gives "5". A blank verifier or token leaves its entry out.
   */
  public static Map<String, String> createParameters(String key, String token, String verifier) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("oauth_version", "1.0");
    params.put("oauth_signature_method", "HMAC-SHA1");
    params.put("oauth_consumer_key", key);
    if (!Strings.isBlank(verifier)) {
      params.put("oauth_verifier", verifier);
    }
    if (!Strings.isBlank(token)) {
      params.put("oauth_token", token);
    }
    long time = System.currentTimeMillis();
    long ts = time / 1000;
    params.put("oauth_timestamp", String.valueOf(ts));
    // Masking clears the sign bit, so the nonce is never negative and has no minus sign.
    long nonce = RANDOM.nextLong() & Long.MAX_VALUE;
    params.put("oauth_nonce", String.valueOf(nonce));
    return params;
  }

  /**
   * Names and values are percent-encoded, sorted by encoded name alone, and glued without further
   * value encoding. The glued string is then encoded again as the third part of the base string.
   * Example: the pair "a b"="c" becomes "a%20b=c", which appears in the base string as
   * "a%2520b%3Dc".
   */
  public static String generateSignature(Verb verb, String baseUrl, List<Map.Entry<String, String>> params, String oauthKey, String oauthSecret) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
    Iterable<Tuple2<String, String>> pairs = Sequences.sequence(params)
            .map(new EncodedEntryMapper())  // Get the form urlencoded strings.
            .sort(new Tuple2KeyComparator());

    String strQueryParams
            = Tools.glueQueryParameters(pairs, false);

    String baseString = String.format("%s&%s&%s",
            verb,
            Tools.urlEncodeRfc3986(baseUrl),
            Tools.urlEncodeRfc3986(strQueryParams));

    // The key is encoded consumer secret, '&', encoded token secret. A null or empty token secret
    // leaves the key ending in '&'.
    String compositeKey = String.format("%s&%s", Tools.urlEncodeRfc3986(oauthKey),
            Tools.urlEncodeRfc3986(oauthSecret == null ? "" : oauthSecret));
    byte[] keyBytes = compositeKey.getBytes(ENC);
    SecretKeySpec key = new SecretKeySpec(keyBytes, HMAC_SHA1);
    Mac mac = Mac.getInstance(HMAC_SHA1);
    mac.init(key);
    byte[] raw = mac.doFinal(baseString.getBytes(ENC));
    // A 20-byte HMAC-SHA1 result becomes 28 characters, with its '=' padding and no line breaks.
    byte[] encoded = Base64.encode(raw, Base64.NO_WRAP);
    return new String(encoded, ENC).trim();
  }

  /**
   * optionalCallbackOrVerifier is only ever sent as oauth_verifier.
   */
  public static HttpRequest createOAuthRequest(Verb verb, String baseUrl, String url, Map<String, String> originalParams, String authKey, String authSecret, String token, String tokenSecret, String optionalCallbackOrVerifier, String userAgent) throws Exception {
    Map<String, String> oauthParams //
            = createParameters(authKey, token, optionalCallbackOrVerifier);

    Iterable<Map.Entry<String, String>> original = originalParams.entrySet();
    Iterable<Map.Entry<String, String>> added = oauthParams.entrySet();
    // The two lists are simply concatenated, so a caller parameter that shares a name with an
    // oauth_ one is signed twice.
    Iterable<Map.Entry<String, String>> joined //
            = Sequences.sequence(original).join(added);
    List<Map.Entry<String, String>> paramList = Sequences.sequence(joined).toList();
    // The consumer secret and the token secret fill generateSignature's oauthKey and oauthSecret
    // arguments.
    String signature = generateSignature(verb, baseUrl, paramList, authSecret, tokenSecret);

    // The signature is added only after signing, so it is never part of its own base string.
    oauthParams.put("oauth_signature", signature);
    StringBuilder out //
            = Sequences.sequence(oauthParams.entrySet()) //
            .foldLeft(new StringBuilder(), new ParameterAppender());

    String params = out.toString();
    HttpRequest req = new HttpRequest(verb, url);
    req.setHeader("User-Agent", userAgent);
    req.setHeader("Accept", "*/*");
    // Produces realm="" followed by one ", name="value"" entry per parameter, on one line, in HashMap order.
    req.setHeader("Authorization", "OAuth realm=\"\"" + params);
    return req;
  }

  /**
   * Given a parameter pair as an entry, convert the parameter name and value to its
   * form-urlencoded strings.
   *
   *
   */
  static class EncodedEntryMapper implements Callable1<Map.Entry<String, String>, Tuple2<String, String>> {
    @Override
    public Tuple2<String, String> call(Map.Entry<String, String> head) throws Exception {
      return Tuple.tuple(
              Tools.urlEncodeRfc3986(head.getKey()),
              Tools.urlEncodeRfc3986(head.getValue()));
    }
  }

  /**
   * Orders string pairs by their first item.
   *
   */
  static class Tuple2KeyComparator implements Comparator<Tuple2<String, String>> {
    @Override
    public int compare(Tuple2<String, String> o1, Tuple2<String, String> o2) {
      // Compares the already-encoded names, which are plain ASCII, with String.compareTo.
      return o1.item1.compareTo(o2.item1);
    }
  }

  static class ParameterAppender implements Callable2<StringBuilder, Map.Entry<String, String>, StringBuilder> {
    @Override
    public StringBuilder call(StringBuilder sb, Map.Entry<String, String> entry) throws Exception {
      // Each value is encoded and quoted, while each name is written as is.
      sb.append(", ");
      sb.append(entry.getKey());
      sb.append("=\"");
      sb.append(Tools.urlEncodeRfc3986(entry.getValue()));
      sb.append("\"");
      return sb;
    }
  }
}
