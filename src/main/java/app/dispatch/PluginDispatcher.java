package app.dispatch;

import app.media.HollowOsCall;
import app.media.MetadataFetchTask;
import app.media.SoundEffects;
import app.media.TaskRunner;
import app.media.ThumbnailFetchTask;
import app.media.VideoThumbnails;
import app.tasks.TimeoutTask;

import C0.q;
import C0.t_2;

import L2.T_2;
import L2.V_2;
import L2.t0_2;

import com.google.crypto.tink.shaded.protobuf.G_2;
import com.google.crypto.tink.shaded.protobuf.i_2;
import com.google.crypto.tink.shaded.protobuf.j_2;
import com.google.crypto.tink.shaded.protobuf.s_2;
import com.google.crypto.tink.shaded.protobuf.y_2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Merged callback class: {@link #kind} selects which key serializer, key parser, primitive
 * constructor, extractor factory or Flutter method handler this instance acts as.
 */
public final class PluginDispatcher implements h4.p_2, t_2, G2.A, G2.v_2, G2.t_2, G2.g, G2.e_2 {
  /**
   * Fixed at construction. Every method switches on it, and any value not listed in that method's
   * cases takes the method's default branch.
   */
  public final int kind;

  public PluginDispatcher(int delegateId) {
    this.kind = delegateId;
  }

  @Override
  public w2.n_2 a(P1.d_2 serialization) throws GeneralSecurityException {
    switch (kind) {
      case 11 -> {
        // A wrong type URL throws IllegalArgumentException, not GeneralSecurityException, because
        // the check sits outside the try.
        if (!((String) serialization.m).equals("type.googleapis.com/google.crypto.tink.AesSivKey")) {
          throw new IllegalArgumentException("Wrong type URL in call to AesSivParameters.parseParameters");
        }
        // Only protobuf parse errors are converted here. Other exceptions from the builders
        // propagate unchanged.
        try {
          L2.F_2 proto = L2.F_2.C((j_2) serialization.n, s_2.a());
          if (proto.A() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
          }
          A0.f_2 parametersBuilder = D2.f_2.b();
          // Key size comes from the actual key bytes, so a 64-byte key yields parameters with key
          // size 64.
          parametersBuilder.F(proto.z().size());
          parametersBuilder.n = E2.a_2.a((w2.j_2) serialization.p);
          D2.f_2 parameters = parametersBuilder.j();
          D2.a_2 keyBuilder = new D2.a_2(0, false);
          keyBuilder.m = null;
          keyBuilder.n = null;
          keyBuilder.o = parameters;
          byte[] keyValueBytes = proto.z().f();
          keyBuilder.m = new B2.a_2(N2.a_2.a(keyValueBytes), 5);
          keyBuilder.n = (Integer) serialization.q;
          return keyBuilder.a();
        } catch (G_2 e) {
          throw new GeneralSecurityException("Parsing AesSivKey failed");
        }
      }
      case 24 -> {
        if (!((String) serialization.m).equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
          throw new IllegalArgumentException("Wrong type URL in call to AesCmacProtoSerialization.parseKey");
        }
        try {
          L2.b_2 cmacProtoKey = L2.b_2.E((j_2) serialization.n, s_2.a());
          if (cmacProtoKey.C() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
          }
          D2.a_2 parametersBuilder = H2.d_2.b();
          parametersBuilder.r(cmacProtoKey.A().size());
          parametersBuilder.s(cmacProtoKey.B().A());
          parametersBuilder.m = I2.a_2.c((w2.j_2) serialization.p);
          H2.d_2 cmacParameters = parametersBuilder.c();
          D2.a_2 keyBuilder = new D2.a_2(1, false);
          keyBuilder.m = null;
          keyBuilder.n = null;
          keyBuilder.o = cmacParameters;
          byte[] keyValueBytes = cmacProtoKey.A().f();
          keyBuilder.m = new B2.a_2(N2.a_2.a(keyValueBytes), 5);
          keyBuilder.n = (Integer) serialization.q;
          return keyBuilder.b();
        } catch (G_2 | IllegalArgumentException e) {
          throw new GeneralSecurityException("Parsing AesCmacKey failed");
        }
      }
      default -> {
        if (!((String) serialization.m).equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
          throw new IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey");
        }
        try {
          L2.Q_2 hmacProtoKey = L2.Q_2.F((j_2) serialization.n, s_2.a());
          if (hmacProtoKey.D() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
          }
          j3.y_2 parametersBuilder = H2.i_2.b();
          // Key size is the length of the stored key bytes. The parameters parser below instead
          // reads the declared size.
          parametersBuilder.m = hmacProtoKey.B().size();
          parametersBuilder.n = hmacProtoKey.C().C();
          G2.b_2 hashConverter = I2.c_2.a;
          L2.O_2 hashType = hmacProtoKey.C().B();
          // A hash type with no mapping throws instead of falling back to a default.
          Object hash = hashConverter.a.get(hashType);
          if (hash == null) {
            throw new GeneralSecurityException("Unable to convert proto enum: ".concat(String.valueOf(hashType)));
          }
          parametersBuilder.o = (H2.h_2) hash;
          parametersBuilder.p = I2.c_2.c((w2.j_2) serialization.p);
          H2.i_2 hmacParameters = parametersBuilder.k();
          D2.a_2 keyBuilder = new D2.a_2(3, false);
          keyBuilder.m = null;
          keyBuilder.n = null;
          keyBuilder.o = hmacParameters;
          byte[] keyValueBytes = hmacProtoKey.B().f();
          keyBuilder.m = new B2.a_2(N2.a_2.a(keyValueBytes), 5);
          keyBuilder.n = (Integer) serialization.q;
          return keyBuilder.d();
        } catch (G_2 | IllegalArgumentException e) {
          throw new GeneralSecurityException("Parsing HmacKey failed");
        }
      }
    }
  }

  @Override
  public P1.d_2 b(w2.n_2 key) throws GeneralSecurityException {
    switch (kind) {
      case 10 -> {
        D2.b_2 aesSivKey = (D2.b_2) key;
        y_2 aesSivKeyProtoBuilder = L2.F_2.B();
        byte[] byteCopy = ((N2.a_2) aesSivKey.c.m).b();
        i_2 byteString = j_2.d(byteCopy, 0, byteCopy.length);
        aesSivKeyProtoBuilder.e();
        L2.F_2.y((L2.F_2) aesSivKeyProtoBuilder.m, byteString);
        i_2 serializedKey = ((L2.F_2) aesSivKeyProtoBuilder.b()).f();
        w2.d_2 keyMaterialType = w2.d_2.g;
        D2.e_2 variant = aesSivKey.b.b;
        Map variantMap = E2.a_2.e;
        // Only variants present in the map can be serialized; any other variant throws before
        // anything is returned.
        if (!variantMap.containsKey(variant)) {
          throw new GeneralSecurityException("Unable to serialize variant: ".concat(String.valueOf(variant)));
        }
        return P1.d_2.d("type.googleapis.com/google.crypto.tink.AesSivKey", serializedKey, keyMaterialType,
            (w2.j_2) variantMap.get(variant), aesSivKey.e);
      }
      case 12 -> {
        // This kind keeps the serialization it was built from and returns that same object.
        P1.d_2 keyProto = ((G2.j_2) key).b;
        Object keyMaterialType = keyProto.o;
        return keyProto;
      }
      case 23 -> {
        H2.a_2 cmacKey = (H2.a_2) key;
        y_2 cmacKeyProtoBuilder = L2.b_2.D();
        H2.d_2 cmacParameters = cmacKey.b;
        y_2 cmacParamsBuilder = L2.f_2.B();
        int tagSize = cmacParameters.b;
        cmacParamsBuilder.e();
        L2.f_2.y((L2.f_2) cmacParamsBuilder.m, tagSize);
        L2.f_2 cmacParams = (L2.f_2) cmacParamsBuilder.b();
        cmacKeyProtoBuilder.e();
        L2.b_2.z((L2.b_2) cmacKeyProtoBuilder.m, cmacParams);
        byte[] byteCopy = ((N2.a_2) cmacKey.c.m).b();
        i_2 byteString = j_2.d(byteCopy, 0, byteCopy.length);
        cmacKeyProtoBuilder.e();
        L2.b_2.y((L2.b_2) cmacKeyProtoBuilder.m, byteString);
        return P1.d_2.d("type.googleapis.com/google.crypto.tink.AesCmacKey", ((L2.b_2) cmacKeyProtoBuilder.b()).f(),
            w2.d_2.g, I2.a_2.b(cmacKey.b.c), cmacKey.e);
      }
      default -> {
        H2.f_2 hmacKey = (H2.f_2) key;
        y_2 hmacKeyProtoBuilder = L2.Q_2.E();
        V_2 hmacParamsProto = I2.c_2.a(hmacKey.b);
        hmacKeyProtoBuilder.e();
        L2.Q_2.z((L2.Q_2) hmacKeyProtoBuilder.m, hmacParamsProto);
        byte[] byteCopy = ((N2.a_2) hmacKey.c.m).b();
        i_2 byteString = j_2.d(byteCopy, 0, byteCopy.length);
        hmacKeyProtoBuilder.e();
        L2.Q_2.y((L2.Q_2) hmacKeyProtoBuilder.m, byteString);
        return P1.d_2.d("type.googleapis.com/google.crypto.tink.HmacKey", ((L2.Q_2) hmacKeyProtoBuilder.b()).f(),
            w2.d_2.g, I2.c_2.b(hmacKey.b.c), hmacKey.e);
      }
    }
  }

  @Override
  public Object c(w2.n_2 key) throws GeneralSecurityException {
    switch (kind) {
      case 6 -> {
        D2.b_2 aesSivKey = (D2.b_2) key;
        D2.d_2.a(aesSivKey.b);
        return new M2.d_2(((N2.a_2) aesSivKey.c.m).b(), aesSivKey.d);
      }
      case 7 -> {
        G2.j_2 holder = (G2.j_2) key;
        P1.d_2 serializableKey = holder.b;
        Object keyMaterialType = serializableKey.o;
        w2.c_2 primitive = (w2.c_2) G2.c_2.d.a(w2.c_2.class, (String) serializableKey.m)
            .a((j_2) serializableKey.n);
        w2.j_2 outputPrefixType = (w2.j_2) serializableKey.p;
        t0_2 prefixCodec = G2.l_2.g(outputPrefixType);
        byte[] prefix = G2.l_2.c(outputPrefixType, (Integer) holder.b.q).b();
        return new E2.b_2(primitive, prefixCodec, prefix);
      }
      case 15 -> {
        H2.a_2 cmacKey = (H2.a_2) key;
        // Only 32-byte AES-CMAC keys are accepted; shorter AES key sizes are rejected here.
        if (cmacKey.b.a != 32) {
          throw new GeneralSecurityException("AesCmacKey size wrong, must be 32 bytes");
        }
        if (!C2.a_2.b(1)) {
          throw new GeneralSecurityException("Cannot use AES-CMAC in FIPS-mode.");
        }
        // The provider may be null. If building from it throws GeneralSecurityException, the error
        // is swallowed and the default object below is returned.
        Provider fipsProvider = G2.l_2.d();
        if (fipsProvider != null) {
          try {
            return I2.b_2.a(cmacKey, fipsProvider);
          } catch (GeneralSecurityException e) {
            // Fall back to the default implementation below.
          }
        }
        return new I2.b_2();
      }
      case 16 -> {
        H2.a_2 cmacKey = (H2.a_2) key;
        if (cmacKey.b.a != 32) {
          throw new GeneralSecurityException("AesCmacKey size wrong, must be 32 bytes");
        }
        return new M2.n_2(cmacKey);
      }
      case 17 -> {
        H2.f_2 hmacKey = (H2.f_2) key;
        I2.b_2 mac = new I2.b_2();
        // The FIPS check runs after the object is built, so a refused check throws and nothing is
        // returned.
        if (!C2.a_2.c(2)) {
          throw new GeneralSecurityException("Can not use HMAC in FIPS-mode, as BoringCrypto module is not available.");
        }
        return mac;
      }
      case 18 -> {
        H2.f_2 hmacKey = (H2.f_2) key;
        return new M2.n_2(hmacKey);
      }
      default -> {
        G2.j_2 holder = (G2.j_2) key;
        P1.d_2 serializableKey = holder.b;
        Object keyMaterialType = serializableKey.o;
        w2.h_2 primitive = (w2.h_2) G2.c_2.d.a(w2.h_2.class, (String) serializableKey.m)
            .a((j_2) serializableKey.n);
        w2.j_2 outputPrefixType = (w2.j_2) serializableKey.p;
        G2.l_2.g(outputPrefixType);
        G2.l_2.c(outputPrefixType, (Integer) holder.b.q).b();
        return new I2.d_2();
      }
    }
  }

  @Override
  public q[] d() {
    // Each call builds a new single-element extractor array.
    switch (kind) {
      case 5 -> {
        return new q[]{new D0.a_2()};
      }
      case 14 -> {
        return new q[]{new H0.d_2()};
      }
      default -> {
        return new q[]{new I0.b_2()};
      }
    }
  }

  @Override
  public i0.t_2 e(w2.i_2 parameters) throws GeneralSecurityException {
    switch (kind) {
      case 8 -> {
        D2.f_2 aesSivParameters = (D2.f_2) parameters;
        D2.e_2 variant = aesSivParameters.b;
        Map variantMap = E2.a_2.e;
        if (!variantMap.containsKey(variant)) {
          throw new GeneralSecurityException("Unable to serialize variant: ".concat(String.valueOf(variant)));
        }
        w2.j_2 prefix = (w2.j_2) variantMap.get(variant);
        y_2 aesSivParamsBuilder = L2.H_2.B();
        int keySize = aesSivParameters.a;
        aesSivParamsBuilder.e();
        L2.H_2.y((L2.H_2) aesSivParamsBuilder.m, keySize);
        return i0.t_2.t("type.googleapis.com/google.crypto.tink.AesSivKey", prefix,
            ((L2.H_2) aesSivParamsBuilder.b()).f());
      }
      // Returns the serialization held by the parameters object as it is.
      case 13 -> {
        return ((G2.k_2) parameters).a;
      }
      case 21 -> {
        H2.d_2 cmacParameters = (H2.d_2) parameters;
        w2.j_2 prefix = I2.a_2.b(cmacParameters.c);
        y_2 cmacKeyFormatBuilder = L2.d_2.C();
        y_2 cmacParamsBuilder = L2.f_2.B();
        int tagSize = cmacParameters.b;
        cmacParamsBuilder.e();
        L2.f_2.y((L2.f_2) cmacParamsBuilder.m, tagSize);
        L2.f_2 cmacParams = (L2.f_2) cmacParamsBuilder.b();
        cmacKeyFormatBuilder.e();
        L2.d_2.z((L2.d_2) cmacKeyFormatBuilder.m, cmacParams);
        int keySize = cmacParameters.a;
        cmacKeyFormatBuilder.e();
        L2.d_2.y((L2.d_2) cmacKeyFormatBuilder.m, keySize);
        return i0.t_2.t("type.googleapis.com/google.crypto.tink.AesCmacKey", prefix,
            ((L2.d_2) cmacKeyFormatBuilder.b()).f());
      }
      default -> {
        H2.i_2 hmacParameters = (H2.i_2) parameters;
        w2.j_2 prefix = I2.c_2.b(hmacParameters.c);
        y_2 hmacKeyFormatBuilder = T_2.E();
        V_2 hmacParamsProto = I2.c_2.a(hmacParameters);
        hmacKeyFormatBuilder.e();
        T_2.z((T_2) hmacKeyFormatBuilder.m, hmacParamsProto);
        int keySize = hmacParameters.a;
        hmacKeyFormatBuilder.e();
        T_2.y((T_2) hmacKeyFormatBuilder.m, keySize);
        return i0.t_2.t("type.googleapis.com/google.crypto.tink.HmacKey", prefix,
            ((T_2) hmacKeyFormatBuilder.b()).f());
      }
    }
  }

  @Override
  public w2.i_2 f(i0.t_2 serialization) throws GeneralSecurityException {
    switch (kind) {
      case 9 -> {
        String typeUrl = (String) serialization.n;
        if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.AesSivKey")) {
          throw new IllegalArgumentException(C2.a_2.g("Wrong type URL in call to AesSivParameters.parseParameters: ",
              typeUrl));
        }
        L2.H_2 proto;
        try {
          proto = L2.H_2.C((j_2) serialization.m_3, s_2.a());
          if (proto.A() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
          }
        } catch (G_2 e) {
          throw new GeneralSecurityException("Parsing AesSivParameters failed: ", e);
        }
        A0.f_2 parametersBuilder = D2.f_2.b();
        parametersBuilder.F(proto.z());
        parametersBuilder.n = E2.a_2.a((w2.j_2) serialization.o);
        return parametersBuilder.j();
      }
      case 22 -> {
        String typeUrl = (String) serialization.n;
        if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
          throw new IllegalArgumentException(C2.a_2.g("Wrong type URL in call to AesCmacProtoSerialization.parseParameters: ",
              typeUrl));
        }
        L2.d_2 proto;
        try {
          proto = L2.d_2.D((j_2) serialization.m_3, s_2.a());
        } catch (G_2 e) {
          throw new GeneralSecurityException("Parsing AesCmacParameters failed: ", e);
        }
        D2.a_2 parametersBuilder = H2.d_2.b();
        parametersBuilder.r(proto.A());
        parametersBuilder.s(proto.B().A());
        parametersBuilder.m = I2.a_2.c((w2.j_2) serialization.o);
        return parametersBuilder.c();
      }
      default -> {
        String typeUrl = (String) serialization.n;
        if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
          throw new IllegalArgumentException(C2.a_2.g("Wrong type URL in call to HmacProtoSerialization.parseParameters: ",
              typeUrl));
        }
        T_2 proto;
        try {
          proto = T_2.F((j_2) serialization.m_3, s_2.a());
        } catch (G_2 e) {
          throw new GeneralSecurityException("Parsing HmacParameters failed: ", e);
        }
        // The version check runs outside the try, so its message carries the unknown version
        // number rather than wrapping a parse error.
        if (proto.D() != 0) {
          throw new GeneralSecurityException(e3.d_2.i(proto.D(),
              "Parsing HmacParameters failed: unknown Version "));
        }
        j3.y_2 parametersBuilder = H2.i_2.b();
        parametersBuilder.m = proto.B();
        parametersBuilder.n = proto.C().C();
        G2.b_2 hashConverter = I2.c_2.a;
        L2.O_2 hashType = proto.C().B();
        Object hash = hashConverter.a.get(hashType);
        if (hash == null) {
          throw new GeneralSecurityException("Unable to convert proto enum: ".concat(String.valueOf(hashType)));
        }
        parametersBuilder.o = (H2.h_2) hash;
        parametersBuilder.p = I2.c_2.c((w2.j_2) serialization.o);
        return parametersBuilder.k();
      }
    }
  }

  public Constructor h() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
      InvocationTargetException {
    switch (kind) {
      case 0 -> {
        // The FLAC extractor is offered only when the native library reports itself available.
        // Otherwise this returns null. The constructor found takes one int argument.
        if (Boolean.TRUE.equals(
            Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable").invoke(null))) {
          return Class.forName("androidx.media3.decoder.flac.FlacExtractor")
              .asSubclass(q.class)
              .getConstructor(new Class[]{Integer.TYPE});
        }
        return null;
      }
      default -> {
        // No availability check here. If the MIDI module is absent, ClassNotFoundException
        // propagates.
        return Class.forName("androidx.media3.decoder.midi.MidiExtractor")
            .asSubclass(q.class)
            .getConstructor();
      }
    }
  }

  @Override
  public void onMethodCall(h4.o_2 call, h4.q result) {
    switch (kind) {
      case 2 -> {
        AudioAttributes attributes = SoundEffects.musicAttributes;
        String fileName = (String) call.a("asset");
        // A missing asset becomes the empty string and a missing volume becomes 1.0. The volume is
        // applied to both channels.
        if (fileName == null) { fileName = ""; }
        Number volumeArg = (Number) call.a("volume");
        float volume = ((volumeArg == null ? Double.valueOf(1.0) : volumeArg)).floatValue();
        String method = call.a;
        if (method == null) {
          ((g4.l_2) result).notImplemented();
          return;
        }
        int hashCode = method.hashCode();
        // Hash codes are only a first filter. The equals check still decides, so another name with
        // the same hash falls through to notImplemented.
        if (hashCode == 3443508) {
          if (method.equals("play")) {
            HashMap players = SoundEffects.cache;
            Context context = SoundEffects.appContext;
            if (context == null) {
              // appContext must be set before any play; if it is still null this path ends by
              // throwing.
              I4.h_2.g("appContext");
              throw null;
            }
            Object systemService = context.getSystemService("audio");
            AudioManager manager;
            if (systemService instanceof AudioManager) {
              manager = (AudioManager) systemService;
            } else {
              manager = null;
            }
            // While a call is active (in call / in communication), play with the call attributes.
            if (manager != null) {
              int mode = manager.getMode();
              if (mode == 3 || mode == 2) {
                attributes = SoundEffects.callAttributes;
              }
            }
            // Cache key is the attribute usage plus the file name, so one asset gets a separate
            // cached player for music and for call attributes. For example, usage 2 and
            // "click.wav" give "2|click.wav".
            String key = attributes.getUsage() + "|" + fileName;
            MediaPlayer player = (MediaPlayer) players.get(key);
            if (player == null) {
              player = SoundEffects.createPlayer(fileName, attributes, key, false);
              // A player that could not be created is not cached, so every later play retries
              // creation. The reply is still success(null), so a missing asset never reaches the
              // caller as an error.
              if (player != null) { players.put(key, player); }
              if (player == null) {
                ((g4.l_2) result).success(null);
                return;
              }
            }
            try {
              player.setVolume(volume, volume);
              // Cached players are reused, so each play rewinds to the start before starting
              // again.
              player.seekTo(0);
              player.start();
            } catch (IllegalStateException e) {
              players.remove(key);
              player.release();
            }
            ((g4.l_2) result).success(null);
            return;
          }
          ((g4.l_2) result).notImplemented();
          return;
        }
        if (hashCode == 1714581958 && method.equals("stopLoop")) {
          MediaPlayer mediaPlayer = SoundEffects.currentPlayer;
          if (mediaPlayer != null) {
            SoundEffects.currentPlayer = null;
            try {
              mediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            mediaPlayer.release();
          }
          ((g4.l_2) result).success(null);
          return;
        }
        if (hashCode != -2129527258 || !method.equals("startLoop")) {
          ((g4.l_2) result).notImplemented();
          return;
        }
        // Any running loop is stopped and released before a new one starts, so currentPlayer holds
        // at most one looping player. The field is cleared before stop(), and release() runs even
        // when stop() throws.
        MediaPlayer currentPlayer = SoundEffects.currentPlayer;
        if (currentPlayer != null) {
          SoundEffects.currentPlayer = null;
          try {
            currentPlayer.stop();
          } catch (IllegalStateException e2) {
          }
          currentPlayer.release();
        }
        // Loop players get a null key and are never put in the play cache.
        MediaPlayer mediaPlayer = SoundEffects.createPlayer(fileName, attributes, null, true);
        if (mediaPlayer != null) {
          try {
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.start();
            // currentPlayer is set only after start() succeeds. If start fails, the player is
            // released and nothing is stored, yet the call still reports success.
            SoundEffects.currentPlayer = mediaPlayer;
          } catch (IllegalStateException e3) {
            mediaPlayer.release();
          }
        }
        ((g4.l_2) result).success(null);
        return;
      }
      case 3 -> {
        try {
          // Any exception becomes an error with code "os_call" and the exception's simple class
          // name as message. The full exception text is only logged.
          Object obj = HollowOsCall.INSTANCE.handleCall(call);
          ((g4.l_2) result).success(obj);
        } catch (Exception e) {
          Log.w("HollowOsCall", call.a + " failed: " + e);
          ((g4.l_2) result).error("os_call", e.getClass().getSimpleName(), null);
        }
      }
      default -> {
        String path = (String) call.a("path");
        if ("sample".equals(call.a)) {
          List<Number> timesList = (List<Number>) call.a("timesMs");
          if (timesList == null) { timesList = Collections.emptyList(); }
          ArrayList<Long> times = new ArrayList<>(timesList.size());
          // Times arrive as any Number and are cut to whole milliseconds by longValue(), so 12.9
          // becomes 12. A missing list gives an empty one.
          for (Number next : timesList) { times.add(Long.valueOf(next.longValue())); }
          MetadataFetchTask request = new MetadataFetchTask(path, times);
          // A null or unreadable path answers success(null) at once, and nothing is scheduled.
          if (path != null && new File(path).canRead()) {
            Number deadline = (Number) call.a("deadlineMs");
            // Deadline defaults to 4000 ms. After clamping, 50 becomes 100, 4000 stays 4000 and
            // 30000 becomes 10000.
            long deadlineMs = deadline != null ? deadline.longValue() : 4000L;
            // Clamp the deadline to [100, 10000] ms.
            long clampedDeadlineMs = deadlineMs < 100L ? 100L : Math.min(deadlineMs, 10000L);
            // The same flag and result object go to both the timeout task and the runner, and the
            // runner also gets the timeout's future.
            AtomicBoolean atomicBoolean = new AtomicBoolean(false);
            ScheduledFuture<?> schedule = VideoThumbnails.scheduler.schedule(
                new TimeoutTask(atomicBoolean, 5, (g4.l_2) result), clampedDeadlineMs, TimeUnit.MILLISECONDS);
            VideoThumbnails.executor.execute(new TaskRunner(request, schedule, atomicBoolean, (g4.l_2) result, 0));
          } else {
            ((g4.l_2) result).success(null);
          }
        } else {
          if (!"frame".equals(call.a)) {
            ((g4.l_2) result).notImplemented();
            return;
          }
          Number atMsArg = (Number) call.a("atMs");
          long atMs = atMsArg != null ? atMsArg.longValue() : 0L;
          Number maxHeightArg = (Number) call.a("maxHeight");
          // Defaults: frame at 0 ms, height limit 480.
          ThumbnailFetchTask request = new ThumbnailFetchTask(atMs, path, maxHeightArg != null ? maxHeightArg.intValue() : 480);
          // Same rule as for sample: only a readable path is scheduled, otherwise success(null).
          if (path != null && new File(path).canRead()) {
            Number deadline = (Number) call.a("deadlineMs");
            long deadlineMs = deadline != null ? deadline.longValue() : 4000L;
            // Clamp the deadline to [100, 10000] ms.
            long clampedDeadlineMs = deadlineMs < 100L ? 100L : Math.min(deadlineMs, 10000L);
            AtomicBoolean atomicBoolean = new AtomicBoolean(false);
            ScheduledFuture<?> schedule = VideoThumbnails.scheduler.schedule(
                new TimeoutTask(atomicBoolean, 5, (g4.l_2) result), clampedDeadlineMs, TimeUnit.MILLISECONDS);
            VideoThumbnails.executor.execute(new TaskRunner(request, schedule, atomicBoolean, (g4.l_2) result, 0));
          } else {
            ((g4.l_2) result).success(null);
          }
        }
      }
    }
  }
}
