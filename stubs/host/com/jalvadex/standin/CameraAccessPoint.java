// Stand-in for a camera's setup API on its own Wi-Fi access point (https://<camera>:8443/ and, for some
// models, http://<camera>:8080/): apconfig, action, scanlist and setupconfig, answered by the camera whose
// access point the phone is on. It listens on the setting standin.address (the app reaches it through its
// setting camera.ap.address); its certificate names that address and is signed by the stand-in CA that the
// app ships as res/raw/prov_srv_root_ca_cert.
package com.jalvadex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CameraAccessPoint {

    private static HttpsServer https;
    private static HttpServer http;

    public static synchronized void start() throws Exception {
        if (https != null) {
            return;
        }
        String address = System.getProperty("standin.address", "127.0.0.1");
        SSLContext tls = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        tls.init(keyManagers(address), null, null);
        https = HttpsServer.create(new InetSocketAddress(address, 8443), 10);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http = HttpServer.create(new InetSocketAddress(address, 8080), 10);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "camera-access-point-stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            server.createContext("/", CameraAccessPoint::serve);
            server.start();
        }
    }

    private static void serve(HttpExchange exchange) throws java.io.IOException {
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            WifiAir.Network on = WifiAir.phoneOn();
            SimulatedCamera camera = on == null ? null : on.camera;
            String path = exchange.getRequestURI().getPath();
            System.out.println("[camera-ap] " + path + " " + body + (camera == null ? " (no camera here)" : " to " + camera.sn));
            if (camera == null) {
                exchange.sendResponseHeaders(504, -1);
                exchange.close();
                return;
            }
            JSONObject reply = new JSONObject().put("errCode", 0).put("errMsg", "");
            if (path.equals("/apconfig")) {
                camera.countryCode = body.getInt("countryCode");
            } else if (path.equals("/scanlist")) {
                JSONArray list = new JSONArray();
                for (WifiAir.Network network : WifiAir.networks) {
                    list.put(new JSONObject().put("ssid", network.ssid).put("encType", network.encType()).put("rssi", -50));
                }
                reply.put("apList", list);
            } else if (path.equals("/setupconfig")) {
                camera.setup.put("user", body.optString("masterAccount"));
                camera.setup.put("host", body.optString("host"));
                camera.join(body.optString("ssid"), body.optString("pass"), body.optString("token"));
            } else if (!path.equals("/action")) {
                reply.put("errCode", 404).put("errMsg", "unknown " + path);
            }
            answer = reply.toString();
        } catch (Exception e) {
            e.printStackTrace();
            answer = "{\"errCode\":1,\"errMsg\":\"bad request\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** A key and a certificate naming the address, signed by the stand-in CA. */
    private static javax.net.ssl.KeyManager[] keyManagers(String address) throws Exception {
        String pem = new String(Files.readAllBytes(StandIns.file("certs/standin-ca.key").toPath()), StandardCharsets.US_ASCII);
        PrivateKey caKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        X509Certificate ca;
        try (InputStream in = Files.newInputStream(StandIns.file("certs/standin-ca.crt").toPath())) {
            ca = (X509Certificate) factory.generateCertificate(in);
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        AlgorithmIdentifier sha256 = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(System.currentTimeMillis()));
        tbs.setIssuer(X500Name.getInstance(ca.getSubjectX500Principal().getEncoded()));
        tbs.setSubject(new X500Name("CN=" + address));
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 86400000L)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 86400000L * 365)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        tbs.setSignature(sha256);
        tbs.setExtensions(new Extensions(new Extension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.iPAddress, address)).getEncoded())));
        TBSCertificate certificate = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(caKey);
        signer.update(certificate.getEncoded());
        ASN1EncodableVector parts = new ASN1EncodableVector();
        parts.add(certificate);
        parts.add(sha256);
        parts.add(new DERBitString(signer.sign()));
        Certificate signed = factory.generateCertificate(new ByteArrayInputStream(new DERSequence(parts).getEncoded()));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("camera", pair.getPrivate(), "standin".toCharArray(), new Certificate[] {signed, ca});
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "standin".toCharArray());
        return managers.getKeyManagers();
    }
}
