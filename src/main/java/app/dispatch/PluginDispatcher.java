/*
 * Converts AES-SIV, AES-CMAC and HMAC keys and parameters between Tink's typed objects and their
 * protobuf serializations, builds the matching primitives, supplies media extractors, and answers
 * Flutter channel calls for sound effects, OS calls and video frame and metadata sampling. Each
 * instance is made for one role with an integer kind, and every method switches on that kind. Any
 * kind a switch does not list falls into that switch's default branch, so an instance only makes
 * sense for the method its kind was chosen for. Key and parameter parsing and serialization share
 * the static converter tables below, which map proto prefix and hash enums to Tink's variant and
 * hash enums. The Flutter handlers reply through the MethodChannel.Result, either directly or by
 * handing it to a background task and a scheduled timeout.
 */
package app.dispatch;

import app.media.HollowOsCall;
import app.media.MetadataFetchTask;
import app.media.SoundEffects;
import app.media.TaskRunner;
import app.media.ThumbnailFetchTask;
import app.media.VideoThumbnails;
import app.tasks.TimeoutTask;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;

import com.google.crypto.tink.proto.HmacKeyFormat;
import com.google.crypto.tink.proto.HmacParams;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.proto.AesCmacKeyFormat;
import com.google.crypto.tink.proto.AesCmacParams;
import com.google.crypto.tink.proto.AesSivKeyFormat;
import com.google.crypto.tink.proto.HashType;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.Key;
import com.google.crypto.tink.Mac;
import com.google.crypto.tink.Parameters;
import com.google.crypto.tink.ProtoKeySerialization;
import com.google.crypto.tink.ProtoParametersSerialization;
import com.google.crypto.tink.SecretKeyAccess;
import com.google.crypto.tink.config.internal.TinkFipsUtil;
import com.google.crypto.tink.daead.AesSivKey;
import com.google.crypto.tink.daead.AesSivParameters;
import com.google.crypto.tink.daead.internal.LegacyFullDeterministicAead;
import com.google.crypto.tink.internal.ConscryptUtil;
import com.google.crypto.tink.internal.EnumTypeProtoConverter;
import com.google.crypto.tink.internal.KeyManagerRegistry;
import com.google.crypto.tink.internal.KeyParser.KeyParsingFunction;
import com.google.crypto.tink.internal.KeySerializer.KeySerializationFunction;
import com.google.crypto.tink.internal.LegacyProtoKey;
import com.google.crypto.tink.internal.LegacyProtoParameters;
import com.google.crypto.tink.internal.ParametersParser.ParametersParsingFunction;
import com.google.crypto.tink.internal.ParametersSerializer.ParametersSerializationFunction;
import com.google.crypto.tink.internal.PrimitiveConstructor.PrimitiveConstructionFunction;
import com.google.crypto.tink.internal.ProtoConversions;
import com.google.crypto.tink.mac.AesCmacKey;
import com.google.crypto.tink.mac.AesCmacParameters;
import com.google.crypto.tink.mac.HmacKey;
import com.google.crypto.tink.mac.HmacParameters;
import com.google.crypto.tink.mac.internal.ChunkedAesCmacConscrypt;
import com.google.crypto.tink.mac.internal.ChunkedAesCmacImpl;
import com.google.crypto.tink.mac.internal.ChunkedHmacImpl;
import com.google.crypto.tink.mac.internal.LegacyFullMac;
import com.google.crypto.tink.subtle.AesSiv;
import com.google.crypto.tink.subtle.PrfMac;
import com.google.crypto.tink.util.SecretBytes;

import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;

import app.runtime.NativeUtils;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

/**
 * Merged callback class: {@link #kind} selects which key serializer, key parser, primitive
 * constructor, extractor factory or Flutter method handler this instance acts as.
 */
public final class PluginDispatcher implements MethodChannel.MethodCallHandler, ExtractorsFactory, PrimitiveConstructionFunction, ParametersSerializationFunction, ParametersParsingFunction, KeySerializationFunction, KeyParsingFunction {
  /**
   * Selects this instance's role. Each method below reads it in a switch, and values not listed
   * there take the default branch, so kind 11 used with serializeKey would treat the key as an
   * HmacKey.
   */
  public final int kind;

  /**
   * The kind is fixed at construction and is the only per-instance state, so two instances with
   * the same kind behave identically.
   */
  public PluginDispatcher(int kind) {
    this.kind = kind;
  }

  // Tink keeps these conversions private in its proto serialization classes: the same pairs.
  private static final Map<AesSivParameters.Variant, ProtoKeySerialization.OutputPrefixType> AES_SIV_PREFIXES = new HashMap<>();

  static {
    // Only three variants are mapped. serializeKey and serializeParameters reject any other
    // variant with a GeneralSecurityException before they look up the prefix.
    AES_SIV_PREFIXES.put(AesSivParameters.Variant.TINK, ProtoKeySerialization.OutputPrefixType.TINK);
    AES_SIV_PREFIXES.put(AesSivParameters.Variant.CRUNCHY, ProtoKeySerialization.OutputPrefixType.CRUNCHY);
    AES_SIV_PREFIXES.put(AesSivParameters.Variant.NO_PREFIX, ProtoKeySerialization.OutputPrefixType.RAW);
  }

  /**
   * Parsing maps both the LEGACY and CRUNCHY prefixes to the CRUNCHY variant, while
   * AES_SIV_PREFIXES writes CRUNCHY back. A key stored with the LEGACY prefix therefore reads
   * back, and re-serializes, as CRUNCHY.
   */
  private static final EnumTypeProtoConverter<OutputPrefixType, AesSivParameters.Variant> AES_SIV_VARIANTS =
      EnumTypeProtoConverter.<OutputPrefixType, AesSivParameters.Variant>builder()
          .add(OutputPrefixType.TINK, AesSivParameters.Variant.TINK)
          .add(OutputPrefixType.LEGACY, AesSivParameters.Variant.CRUNCHY)
          .add(OutputPrefixType.CRUNCHY, AesSivParameters.Variant.CRUNCHY)
          .add(OutputPrefixType.RAW, AesSivParameters.Variant.NO_PREFIX)
          .build();
  /**
   * Unlike AES-SIV, AES-CMAC keeps LEGACY as its own variant, so each of the four proto prefixes
   * round-trips to itself through toProtoEnum and fromProtoEnum.
   */
  private static final EnumTypeProtoConverter<OutputPrefixType, AesCmacParameters.Variant> AES_CMAC_VARIANTS =
      EnumTypeProtoConverter.<OutputPrefixType, AesCmacParameters.Variant>builder()
          .add(OutputPrefixType.TINK, AesCmacParameters.Variant.TINK)
          .add(OutputPrefixType.CRUNCHY, AesCmacParameters.Variant.CRUNCHY)
          .add(OutputPrefixType.LEGACY, AesCmacParameters.Variant.LEGACY)
          .add(OutputPrefixType.RAW, AesCmacParameters.Variant.NO_PREFIX)
          .build();
  /**
   * Uses the same one-to-one prefix mapping as AES-CMAC and serves every HMAC parse and serialize
   * branch.
   */
  private static final EnumTypeProtoConverter<OutputPrefixType, HmacParameters.Variant> HMAC_VARIANTS =
      EnumTypeProtoConverter.<OutputPrefixType, HmacParameters.Variant>builder()
          .add(OutputPrefixType.TINK, HmacParameters.Variant.TINK)
          .add(OutputPrefixType.CRUNCHY, HmacParameters.Variant.CRUNCHY)
          .add(OutputPrefixType.LEGACY, HmacParameters.Variant.LEGACY)
          .add(OutputPrefixType.RAW, HmacParameters.Variant.NO_PREFIX)
          .build();
  /**
   * Maps five hash types. The HMAC parse branches check the converted value for null and throw
   * with the proto enum's name.
   */
  private static final EnumTypeProtoConverter<HashType, HmacParameters.HashType> HMAC_HASH_TYPES =
      EnumTypeProtoConverter.<HashType, HmacParameters.HashType>builder()
          .add(HashType.SHA1, HmacParameters.HashType.SHA1)
          .add(HashType.SHA224, HmacParameters.HashType.SHA224)
          .add(HashType.SHA256, HmacParameters.HashType.SHA256)
          .add(HashType.SHA384, HmacParameters.HashType.SHA384)
          .add(HashType.SHA512, HmacParameters.HashType.SHA512)
          .build();

  /**
   * Builds the proto params message shared by HMAC key serialization and HMAC key-format
   * serialization, so the two encodings store the tag size and hash identically.
   */
  private static HmacParams hmacParams(HmacParameters parameters) throws GeneralSecurityException {
    return HmacParams.newBuilder()
        .setTagSize(parameters.getCryptographicTagSizeBytes())
        .setHash(HMAC_HASH_TYPES.toProtoEnum(parameters.getHashType()))
        .build();
  }

  /**
   * Turns a proto key serialization back into a typed Tink key. It checks the type URL, parses the
   * proto value and requires version 0. It then derives parameters from the key bytes' length and
   * the serialization's output prefix, copies the secret bytes under the caller's access token and
   * carries over the ID requirement. A type URL mismatch is thrown as IllegalArgumentException
   * outside the try block, so it is never wrapped.
   */
  @Override
  public Key parseKey(ProtoKeySerialization serialization, @Nullable SecretKeyAccess access) throws GeneralSecurityException {
    switch (kind) {
      case 11 -> {
        if (!serialization.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.AesSivKey")) {
          throw new IllegalArgumentException("Wrong type URL in call to AesSivParameters.parseParameters");
        }
        try {
          com.google.crypto.tink.proto.AesSivKey proto = com.google.crypto.tink.proto.AesSivKey.parseFrom(serialization.getValue(), ExtensionRegistryLite.getEmptyRegistry());
          if (proto.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
          }
          AesSivParameters.Builder parametersBuilder = AesSivParameters.builder();
          // Key size comes from the stored bytes themselves. A 64-byte key value yields parameters
          // with key size 64, the only size constructPrimitive kind 6 accepts.
          parametersBuilder.setKeySizeBytes(proto.getKeyValue().size());
          // ProtoConversions.toProto turns the serialization's prefix type into the proto enum
          // that the converter is keyed on.
          parametersBuilder.setVariant(AES_SIV_VARIANTS.fromProtoEnum(ProtoConversions.toProto(serialization.getOutputPrefixType())));
          AesSivParameters parameters = parametersBuilder.build();
          AesSivKey.Builder keyBuilder = AesSivKey.builder();
          keyBuilder.setParameters(parameters);
          byte[] keyValueBytes = proto.getKeyValue().toByteArray();
          keyBuilder.setKeyBytes(SecretBytes.copyFrom(keyValueBytes, SecretKeyAccess.requireAccess(access)));
          keyBuilder.setIdRequirement(serialization.getIdRequirementOrNull());
          return keyBuilder.build();
        } catch (InvalidProtocolBufferException e) {
          // The parse exception is not attached as a cause, so callers see only this message.
          throw new GeneralSecurityException("Parsing AesSivKey failed");
        }
      }
      case 24 -> {
        if (!serialization.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
          throw new IllegalArgumentException("Wrong type URL in call to AesCmacProtoSerialization.parseKey");
        }
        try {
          com.google.crypto.tink.proto.AesCmacKey cmacProtoKey = com.google.crypto.tink.proto.AesCmacKey.parseFrom(serialization.getValue(), ExtensionRegistryLite.getEmptyRegistry());
          if (cmacProtoKey.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
          }
          AesCmacParameters.Builder parametersBuilder = AesCmacParameters.builder();
          parametersBuilder.setKeySizeBytes(cmacProtoKey.getKeyValue().size());
          // Tag size is read from the nested params message, while key size again comes from the
          // key value's length. For example, a 32-byte key with tagSize 16 gives parameters with
          // key size 32 and tag size 16.
          parametersBuilder.setTagSizeBytes(cmacProtoKey.getParams().getTagSize());
          parametersBuilder.setVariant(AES_CMAC_VARIANTS.fromProtoEnum(ProtoConversions.toProto(serialization.getOutputPrefixType())));
          AesCmacParameters cmacParameters = parametersBuilder.build();
          AesCmacKey.Builder keyBuilder = AesCmacKey.builder();
          keyBuilder.setParameters(cmacParameters);
          byte[] keyValueBytes = cmacProtoKey.getKeyValue().toByteArray();
          keyBuilder.setAesKeyBytes(SecretBytes.copyFrom(keyValueBytes, SecretKeyAccess.requireAccess(access)));
          keyBuilder.setIdRequirement(serialization.getIdRequirementOrNull());
          return keyBuilder.build();
        } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
          throw new GeneralSecurityException("Parsing AesCmacKey failed");
        }
      }
      // Every kind other than 11 and 24 parses the input as an HMAC key.
      default -> {
        if (!serialization.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
          throw new IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey");
        }
        try {
          com.google.crypto.tink.proto.HmacKey hmacProtoKey = com.google.crypto.tink.proto.HmacKey.parseFrom(serialization.getValue(), ExtensionRegistryLite.getEmptyRegistry());
          if (hmacProtoKey.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
          }
          HmacParameters.Builder parametersBuilder = HmacParameters.builder();
          parametersBuilder.setKeySizeBytes(hmacProtoKey.getKeyValue().size());
          parametersBuilder.setTagSizeBytes(hmacProtoKey.getParams().getTagSize());
          HashType hashType = hmacProtoKey.getParams().getHash();
          HmacParameters.HashType hash = HMAC_HASH_TYPES.fromProtoEnum(hashType);
          // The null check turns an unmapped hash into a GeneralSecurityException whose message
          // ends with the proto enum's name.
          if (hash == null) {
            throw new GeneralSecurityException("Unable to convert proto enum: ".concat(String.valueOf(hashType)));
          }
          parametersBuilder.setHashType(hash);
          parametersBuilder.setVariant(HMAC_VARIANTS.fromProtoEnum(ProtoConversions.toProto(serialization.getOutputPrefixType())));
          HmacParameters hmacParameters = parametersBuilder.build();
          HmacKey.Builder keyBuilder = HmacKey.builder();
          keyBuilder.setParameters(hmacParameters);
          byte[] keyValueBytes = hmacProtoKey.getKeyValue().toByteArray();
          keyBuilder.setKeyBytes(SecretBytes.copyFrom(keyValueBytes, SecretKeyAccess.requireAccess(access)));
          keyBuilder.setIdRequirement(serialization.getIdRequirementOrNull());
          return keyBuilder.build();
        } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
          throw new GeneralSecurityException("Parsing HmacKey failed");
        }
      }
    }
  }

  /**
   * Reverses parseKey. It exports the secret bytes under the access token and wraps them in the
   * key's proto message. It then packages that message with the type URL, the SYMMETRIC material
   * type, the output prefix and the key's ID requirement.
   */
  @Override
  public ProtoKeySerialization serializeKey(Key key, @Nullable SecretKeyAccess access) throws GeneralSecurityException {
    switch (kind) {
      case 10 -> {
        AesSivKey aesSivKey = (AesSivKey) key;
        com.google.crypto.tink.proto.AesSivKey.Builder aesSivKeyProtoBuilder = com.google.crypto.tink.proto.AesSivKey.newBuilder();
        // The key bytes are returned only after requireAccess accepts the token. They are then
        // copied from offset 0 for their full length, so the whole key is stored.
        byte[] byteCopy = aesSivKey.getKeyBytes().toByteArray(SecretKeyAccess.requireAccess(access));
        ByteString byteString = ByteString.copyFrom(byteCopy, 0, byteCopy.length);
        aesSivKeyProtoBuilder.setKeyValue(byteString);
        // Only the key value is set: the AES-SIV proto carries no params message, and its version
        // keeps the proto default of 0 that parseKey's version check accepts.
        ByteString serializedKey = aesSivKeyProtoBuilder.build().toByteString();
        ProtoKeySerialization.KeyMaterialType keyMaterialType = ProtoKeySerialization.KeyMaterialType.SYMMETRIC;
        AesSivParameters.Variant variant = aesSivKey.getParameters().getVariant();
        // Checking containsKey first gives a clear error for an unmapped variant instead of
        // passing a null prefix type on to create.
        if (!AES_SIV_PREFIXES.containsKey(variant)) {
          throw new GeneralSecurityException("Unable to serialize variant: ".concat(String.valueOf(variant)));
        }
        return ProtoKeySerialization.create("type.googleapis.com/google.crypto.tink.AesSivKey", serializedKey, keyMaterialType,
            AES_SIV_PREFIXES.get(variant), aesSivKey.getIdRequirementOrNull());
      }
      // A legacy key already holds its proto serialization, so that serialization is returned as
      // stored, with the access token passed to the key itself.
      case 12 -> {
        ProtoKeySerialization keyProto = ((LegacyProtoKey) key).getSerialization(access);
        return keyProto;
      }
      case 23 -> {
        AesCmacKey cmacKey = (AesCmacKey) key;
        com.google.crypto.tink.proto.AesCmacKey.Builder cmacKeyProtoBuilder = com.google.crypto.tink.proto.AesCmacKey.newBuilder();
        AesCmacParameters cmacParameters = cmacKey.getParameters();
        AesCmacParams.Builder cmacParamsBuilder = AesCmacParams.newBuilder();
        // Stores the same tag size that parseKey later reads back through
        // getParams().getTagSize().
        cmacParamsBuilder.setTagSize(cmacParameters.getCryptographicTagSizeBytes());
        AesCmacParams cmacParams = cmacParamsBuilder.build();
        cmacKeyProtoBuilder.setParams(cmacParams);
        byte[] byteCopy = cmacKey.getAesKey().toByteArray(SecretKeyAccess.requireAccess(access));
        ByteString byteString = ByteString.copyFrom(byteCopy, 0, byteCopy.length);
        cmacKeyProtoBuilder.setKeyValue(byteString);
        // The output prefix goes from the variant to the proto enum via AES_CMAC_VARIANTS, then to
        // the serialization's own enum via ProtoConversions.fromProto.
        return ProtoKeySerialization.create("type.googleapis.com/google.crypto.tink.AesCmacKey", cmacKeyProtoBuilder.build().toByteString(),
            ProtoKeySerialization.KeyMaterialType.SYMMETRIC, ProtoConversions.fromProto(AES_CMAC_VARIANTS.toProtoEnum(cmacKey.getParameters().getVariant())), cmacKey.getIdRequirementOrNull());
      }
      // Any kind other than 10, 12 and 23 serializes the key as HMAC, taking its params message
      // from hmacParams.
      default -> {
        HmacKey hmacKey = (HmacKey) key;
        com.google.crypto.tink.proto.HmacKey.Builder hmacKeyProtoBuilder = com.google.crypto.tink.proto.HmacKey.newBuilder();
        hmacKeyProtoBuilder.setParams(hmacParams(hmacKey.getParameters()));
        byte[] byteCopy = hmacKey.getKeyBytes().toByteArray(SecretKeyAccess.requireAccess(access));
        ByteString byteString = ByteString.copyFrom(byteCopy, 0, byteCopy.length);
        hmacKeyProtoBuilder.setKeyValue(byteString);
        return ProtoKeySerialization.create("type.googleapis.com/google.crypto.tink.HmacKey", hmacKeyProtoBuilder.build().toByteString(),
            ProtoKeySerialization.KeyMaterialType.SYMMETRIC, ProtoConversions.fromProto(HMAC_VARIANTS.toProtoEnum(hmacKey.getParameters().getVariant())), hmacKey.getIdRequirementOrNull());
      }
    }
  }

  /**
   * Builds the runnable primitive for a typed key, with the algorithm chosen by kind. The AES-SIV
   * and AES-CMAC branches check the key size, and kinds 15 and 17 check FIPS compatibility.
   */
  @Override
  public Object constructPrimitive(Key key) throws GeneralSecurityException {
    switch (kind) {
      case 6 -> {
        AesSivKey aesSivKey = (AesSivKey) key;
        // Only 64-byte keys are accepted. For example, a 32-byte AES-SIV key fails here with
        // InvalidAlgorithmParameterException.
        if (aesSivKey.getParameters().getKeySizeBytes() != 64) { throw new InvalidAlgorithmParameterException("invalid key size: " + aesSivKey.getParameters().getKeySizeBytes() + ". Valid keys must have 64 bytes."); }
        return AesSiv.create(aesSivKey);
      }
      case 7 -> {
        // Reads the stored serialization with InsecureSecretKeyAccess and looks up a
        // DeterministicAead key manager for its type URL in the global registry. It then returns
        // LegacyFullDeterministicAead built from the holder.
        LegacyProtoKey holder = (LegacyProtoKey) key;
        ProtoKeySerialization serializableKey = holder.getSerialization(InsecureSecretKeyAccess.get());
        DeterministicAead primitive = KeyManagerRegistry.globalInstance().getKeyManager(serializableKey.getTypeUrl(), DeterministicAead.class)
            .getPrimitive(serializableKey.getValue());
        ProtoKeySerialization.OutputPrefixType outputPrefixType = serializableKey.getOutputPrefixType();
        byte[] prefix = ProtoConversions.getOutputPrefix(outputPrefixType, holder.getIdRequirementOrNull()).toByteArray();
        return LegacyFullDeterministicAead.create(holder);
      }
      case 15 -> {
        AesCmacKey cmacKey = (AesCmacKey) key;
        // Only 32-byte keys pass. For example, a 16-byte AES-CMAC key throws here.
        if (cmacKey.getParameters().getKeySizeBytes() != 32) {
          throw new GeneralSecurityException("AesCmacKey size wrong, must be 32 bytes");
        }
        // AES-CMAC is refused when Tink is restricted to FIPS algorithms, in which case
        // isCompatible reports false.
        if (!TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_NOT_FIPS.isCompatible()) {
          throw new GeneralSecurityException("Cannot use AES-CMAC in FIPS-mode.");
        }
        // Conscrypt is preferred when its provider is present. If the provider is absent, or if
        // create throws, ChunkedAesCmacImpl below is used instead.
        Provider fipsProvider = ConscryptUtil.providerOrNull();
        if (fipsProvider != null) {
          try {
            return ChunkedAesCmacConscrypt.create(cmacKey, fipsProvider);
          } catch (GeneralSecurityException e) {
            // Fall back to the default implementation below.
          }
        }
        return new ChunkedAesCmacImpl(cmacKey);
      }
      // Applies the same 32-byte AES-CMAC rule but returns a Mac built by PrfMac.create, with no
      // FIPS check in this branch.
      case 16 -> {
        AesCmacKey cmacKey = (AesCmacKey) key;
        if (cmacKey.getParameters().getKeySizeBytes() != 32) {
          throw new GeneralSecurityException("AesCmacKey size wrong, must be 32 bytes");
        }
        return PrfMac.create(cmacKey);
      }
      case 17 -> {
        HmacKey hmacKey = (HmacKey) key;
        ChunkedHmacImpl mac = new ChunkedHmacImpl(hmacKey);
        // HMAC is allowed in FIPS mode only when BoringCrypto is available. Otherwise this throws
        // and the mac built above is not returned.
        if (!TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_REQUIRES_BORINGCRYPTO.isCompatible()) {
          throw new GeneralSecurityException("Can not use HMAC in FIPS-mode, as BoringCrypto module is not available.");
        }
        return mac;
      }
      // Works like kind 16 but for HMAC keys: PrfMac.create, with no FIPS check here.
      case 18 -> {
        HmacKey hmacKey = (HmacKey) key;
        return PrfMac.create(hmacKey);
      }
      // The remaining kinds treat the key as a legacy proto key. The stored serialization is read
      // with InsecureSecretKeyAccess and a Mac key manager is fetched for its type URL.
      // LegacyFullMac built from the holder is returned.
      default -> {
        LegacyProtoKey holder = (LegacyProtoKey) key;
        ProtoKeySerialization serializableKey = holder.getSerialization(InsecureSecretKeyAccess.get());
        Mac primitive = KeyManagerRegistry.globalInstance().getKeyManager(serializableKey.getTypeUrl(), Mac.class)
            .getPrimitive(serializableKey.getValue());
        ProtoKeySerialization.OutputPrefixType outputPrefixType = serializableKey.getOutputPrefixType();
        ProtoConversions.getOutputPrefix(outputPrefixType, holder.getIdRequirementOrNull()).toByteArray();
        return LegacyFullMac.create(holder);
      }
    }
  }

  /**
   * Each call returns a one-element array holding a new extractor, so separate calls never share
   * an extractor instance.
   */
  @Override
  public Extractor[] createExtractors() {
    switch (kind) {
      case 5 -> {
        return new Extractor[]{new D0.a_2()};
      }
      case 14 -> {
        return new Extractor[]{new H0.d_2()};
      }
      default -> {
        // Every kind other than 5 and 14 takes this branch.
        return new Extractor[]{new I0.b_2()};
      }
    }
  }

  /**
   * Converts typed parameters into a proto key format together with its type URL and output
   * prefix, the key-less counterpart of serializeKey.
   */
  @Override
  public ProtoParametersSerialization serializeParameters(Parameters parameters) throws GeneralSecurityException {
    switch (kind) {
      case 8 -> {
        AesSivParameters aesSivParameters = (AesSivParameters) parameters;
        AesSivParameters.Variant variant = aesSivParameters.getVariant();
        if (!AES_SIV_PREFIXES.containsKey(variant)) {
          throw new GeneralSecurityException("Unable to serialize variant: ".concat(String.valueOf(variant)));
        }
        ProtoKeySerialization.OutputPrefixType prefix = AES_SIV_PREFIXES.get(variant);
        // The key format holds only the key size; the variant travels separately as the prefix
        // argument.
        AesSivKeyFormat.Builder aesSivParamsBuilder = AesSivKeyFormat.newBuilder();
        aesSivParamsBuilder.setKeySize(aesSivParameters.getKeySizeBytes());
        return ProtoParametersSerialization.create("type.googleapis.com/google.crypto.tink.AesSivKey", prefix,
            aesSivParamsBuilder.build().toByteString());
      }
      case 13 -> {
        // Legacy parameters already carry their serialization, which is returned as stored.
        return ((LegacyProtoParameters) parameters).getSerialization();
      }
      case 21 -> {
        AesCmacParameters cmacParameters = (AesCmacParameters) parameters;
        // The prefix conversion mirrors serializeKey kind 23, so parameters and keys of the same
        // variant get the same prefix type.
        ProtoKeySerialization.OutputPrefixType prefix = ProtoConversions.fromProto(AES_CMAC_VARIANTS.toProtoEnum(cmacParameters.getVariant()));
        AesCmacKeyFormat.Builder cmacKeyFormatBuilder = AesCmacKeyFormat.newBuilder();
        AesCmacParams.Builder cmacParamsBuilder = AesCmacParams.newBuilder();
        cmacParamsBuilder.setTagSize(cmacParameters.getCryptographicTagSizeBytes());
        AesCmacParams cmacParams = cmacParamsBuilder.build();
        cmacKeyFormatBuilder.setParams(cmacParams);
        // Both key size and tag size go into the format, for example 32-byte keys with 16-byte
        // tags.
        cmacKeyFormatBuilder.setKeySize(cmacParameters.getKeySizeBytes());
        return ProtoParametersSerialization.create("type.googleapis.com/google.crypto.tink.AesCmacKey", prefix,
            cmacKeyFormatBuilder.build().toByteString());
      }
      // All other kinds serialize HMAC parameters, with the params message from hmacParams
      // matching the HMAC key encoding.
      default -> {
        HmacParameters hmacParameters = (HmacParameters) parameters;
        ProtoKeySerialization.OutputPrefixType prefix = ProtoConversions.fromProto(HMAC_VARIANTS.toProtoEnum(hmacParameters.getVariant()));
        HmacKeyFormat.Builder hmacKeyFormatBuilder = HmacKeyFormat.newBuilder();
        hmacKeyFormatBuilder.setParams(hmacParams(hmacParameters));
        hmacKeyFormatBuilder.setKeySize(hmacParameters.getKeySizeBytes());
        return ProtoParametersSerialization.create("type.googleapis.com/google.crypto.tink.HmacKey", prefix,
            hmacKeyFormatBuilder.build().toByteString());
      }
    }
  }

  /**
   * Inverts serializeParameters. It checks the type URL, parses the key-format proto, and rebuilds
   * parameters from the format's sizes and the serialization's output prefix.
   */
  @Override
  public Parameters parseParameters(ProtoParametersSerialization serialization) throws GeneralSecurityException {
    switch (kind) {
      case 9 -> {
        String typeUrl = serialization.getTypeUrl();
        if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.AesSivKey")) {
          // The rejected type URL is passed along with the message, so the mismatch shows in the
          // exception.
          throw new IllegalArgumentException(NativeUtils.concat2("Wrong type URL in call to AesSivParameters.parseParameters: ",
              typeUrl));
        }
        AesSivKeyFormat proto;
        try {
          proto = AesSivKeyFormat.parseFrom(serialization.getValue(), ExtensionRegistryLite.getEmptyRegistry());
          // This check sits inside the try, but its GeneralSecurityException is not the protobuf
          // exception being caught, so it propagates with its own message.
          if (proto.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
          }
        } catch (InvalidProtocolBufferException e) {
          throw new GeneralSecurityException("Parsing AesSivParameters failed: ", e);
        }
        AesSivParameters.Builder parametersBuilder = AesSivParameters.builder();
        // Unlike parseKey, key size comes from the format's keySize field, since a key format
        // carries no key bytes.
        parametersBuilder.setKeySizeBytes(proto.getKeySize());
        parametersBuilder.setVariant(AES_SIV_VARIANTS.fromProtoEnum(ProtoConversions.toProto(serialization.getOutputPrefixType())));
        return parametersBuilder.build();
      }
      case 22 -> {
        String typeUrl = serialization.getTypeUrl();
        if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
          throw new IllegalArgumentException(NativeUtils.concat2("Wrong type URL in call to AesCmacProtoSerialization.parseParameters: ",
              typeUrl));
        }
        AesCmacKeyFormat proto;
        try {
          proto = AesCmacKeyFormat.parseFrom(serialization.getValue(), ExtensionRegistryLite.getEmptyRegistry());
        } catch (InvalidProtocolBufferException e) {
          throw new GeneralSecurityException("Parsing AesCmacParameters failed: ", e);
        }
        AesCmacParameters.Builder parametersBuilder = AesCmacParameters.builder();
        parametersBuilder.setKeySizeBytes(proto.getKeySize());
        parametersBuilder.setTagSizeBytes(proto.getParams().getTagSize());
        // The prefix mapping is one-to-one for AES-CMAC, so these parameters round-trip with
        // serializeParameters kind 21.
        parametersBuilder.setVariant(AES_CMAC_VARIANTS.fromProtoEnum(ProtoConversions.toProto(serialization.getOutputPrefixType())));
        return parametersBuilder.build();
      }
      default -> {
        String typeUrl = serialization.getTypeUrl();
        if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
          throw new IllegalArgumentException(NativeUtils.concat2("Wrong type URL in call to HmacProtoSerialization.parseParameters: ",
              typeUrl));
        }
        HmacKeyFormat proto;
        try {
          proto = HmacKeyFormat.parseFrom(serialization.getValue(), ExtensionRegistryLite.getEmptyRegistry());
        } catch (InvalidProtocolBufferException e) {
          throw new GeneralSecurityException("Parsing HmacParameters failed: ", e);
        }
        // The version is checked after parsing, outside the try, and the version number is passed
        // into the error text.
        if (proto.getVersion() != 0) {
          throw new GeneralSecurityException(NativeUtils.concatWithInt(proto.getVersion(),
              "Parsing HmacParameters failed: unknown Version ", ""));
        }
        HmacParameters.Builder parametersBuilder = HmacParameters.builder();
        parametersBuilder.setKeySizeBytes(proto.getKeySize());
        parametersBuilder.setTagSizeBytes(proto.getParams().getTagSize());
        HashType hashType = proto.getParams().getHash();
        HmacParameters.HashType hash = HMAC_HASH_TYPES.fromProtoEnum(hashType);
        if (hash == null) {
          throw new GeneralSecurityException("Unable to convert proto enum: ".concat(String.valueOf(hashType)));
        }
        parametersBuilder.setHashType(hash);
        parametersBuilder.setVariant(HMAC_VARIANTS.fromProtoEnum(ProtoConversions.toProto(serialization.getOutputPrefixType())));
        return parametersBuilder.build();
      }
    }
  }

  /**
   * Looks up extractor constructors by reflection instead of direct class references.
   * ClassNotFoundException and the other reflective exceptions propagate to the caller, which must
   * also handle a null return.
   */
  public Constructor getConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
      InvocationTargetException {
    switch (kind) {
      case 0 -> {
        // Boolean.TRUE.equals treats a null or non-Boolean result from isAvailable as unavailable,
        // in which case null is returned instead of a constructor.
        if (Boolean.TRUE.equals(
            Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable").invoke(null))) {
          // The FLAC extractor is looked up by its constructor with a single int parameter, which
          // the caller must supply when invoking it.
          return Class.forName("androidx.media3.decoder.flac.FlacExtractor")
              .asSubclass(Extractor.class)
              .getConstructor(int.class);
        }
        return null;
      }
      default -> {
        // Any kind other than 0 returns the MIDI extractor's no-argument constructor, with no
        // availability check.
        return Class.forName("androidx.media3.decoder.midi.MidiExtractor")
            .asSubclass(Extractor.class)
            .getConstructor();
      }
    }
  }

  /**
   * This is the Flutter channel entry point. Each branch answers through result once, with
   * success, error or notImplemented, or hands result to the tasks that answer it.
   */
  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (kind) {
      case 2 -> {
        // The music attributes are the starting choice, and only play switches to the call
        // attributes, so startLoop always uses the music attributes.
        AudioAttributes attributes = SoundEffects.musicAttributes;
        String fileName = call.argument("asset");
        // Missing arguments get defaults: an empty asset name and a volume of 1.0, which is
        // applied to both stereo channels.
        if (fileName == null) { fileName = ""; }
        Number volumeArg = call.argument("volume");
        float volume = ((volumeArg == null ? Double.valueOf(1.0) : volumeArg)).floatValue();
        String method = call.method;
        if (method == null) {
          result.notImplemented();
          return;
        }
        // The hash is compared first and equals then confirms the name, so only the exact method
        // names match and anything else gets notImplemented.
        int hashCode = method.hashCode();
        if (hashCode == 3443508) {
          if (method.equals("play")) {
            // Players are cached in SoundEffects.cache, so repeated plays of the same sound reuse
            // one MediaPlayer.
            HashMap players = SoundEffects.cache;
            Context context = SoundEffects.appContext;
            // appContext must be set before the first play. If it is not, the Kotlin
            // uninitialized-property exception is thrown, and the throw null below is never
            // reached.
            if (context == null) {
              Intrinsics.throwUninitializedPropertyAccessException("appContext");
              throw null;
            }
            Object systemService = context.getSystemService(Context.AUDIO_SERVICE);
            AudioManager manager;
            if (systemService instanceof AudioManager) {
              manager = (AudioManager) systemService;
            } else {
              manager = null;
            }
            // While a call is active (in call / in communication), play with the call attributes.
            if (manager != null) {
              int mode = manager.getMode();
              if (mode == AudioManager.MODE_IN_COMMUNICATION || mode == AudioManager.MODE_IN_CALL) {
                attributes = SoundEffects.callAttributes;
              }
            }
            // The cache key combines usage and asset name, so one asset played both during and
            // outside a call gets two separate cached players.
            String key = attributes.getUsage() + "|" + fileName;
            MediaPlayer player = (MediaPlayer) players.get(key);
            if (player == null) {
              // Only a non-null new player is cached. If creation fails, the call still succeeds
              // with null and nothing plays.
              player = SoundEffects.createPlayer(fileName, attributes, key, false);
              if (player != null) { players.put(key, player); }
              if (player == null) {
                result.success(null);
                return;
              }
            }
            try {
              player.setVolume(volume, volume);
              // Rewinding before start lets a cached player replay from the beginning after an
              // earlier play.
              player.seekTo(0);
              player.start();
            } catch (IllegalStateException e) {
              // A player in a bad state is dropped from the cache and released, so the next play
              // builds a fresh one; the call still reports success.
              players.remove(key);
              player.release();
            }
            result.success(null);
            return;
          }
          result.notImplemented();
          return;
        }
        if (hashCode == 1714581958 && method.equals("stopLoop")) {
          // currentPlayer is cleared before stop, and release runs even when stop throws
          // IllegalStateException.
          MediaPlayer mediaPlayer = SoundEffects.currentPlayer;
          if (mediaPlayer != null) {
            SoundEffects.currentPlayer = null;
            try {
              mediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            mediaPlayer.release();
          }
          result.success(null);
          return;
        }
        if (hashCode != -2129527258 || !method.equals("startLoop")) {
          result.notImplemented();
          return;
        }
        // Any running loop is stopped and released first, so currentPlayer holds at most one loop
        // player.
        MediaPlayer currentPlayer = SoundEffects.currentPlayer;
        if (currentPlayer != null) {
          SoundEffects.currentPlayer = null;
          try {
            currentPlayer.stop();
          } catch (IllegalStateException e2) {
          }
          currentPlayer.release();
        }
        // The loop player is never put in the cache. It becomes currentPlayer only after start
        // succeeds; if start throws, it is released and the call still reports success.
        MediaPlayer mediaPlayer = SoundEffects.createPlayer(fileName, attributes, null, true);
        if (mediaPlayer != null) {
          try {
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.start();
            SoundEffects.currentPlayer = mediaPlayer;
          } catch (IllegalStateException e3) {
            mediaPlayer.release();
          }
        }
        result.success(null);
        return;
      }
      case 3 -> {
        try {
          // Whatever handleCall returns is sent back to Dart as the success value.
          result.success(HollowOsCall.INSTANCE.handleCall(call));
        } catch (Exception e) {
          // Failures are logged with the method name and returned as error code "os_call", with
          // the exception's simple class name as the message.
          Log.w("HollowOsCall", call.method + " failed: " + e);
          result.error("os_call", e.getClass().getSimpleName(), null);
        }
      }
      default -> {
        // Both "sample" and "frame" need a readable file at path. A null or unreadable path gets
        // success(null) at once, and no task is scheduled.
        String path = call.argument("path");
        if ("sample".equals(call.method)) {
          List<Number> timesList = call.argument("timesMs");
          // A missing timesMs list becomes empty, and each entry is narrowed to a long, so 1500.7
          // becomes 1500.
          if (timesList == null) { timesList = Collections.emptyList(); }
          ArrayList<Long> times = new ArrayList<>(timesList.size());
          for (Number next : timesList) { times.add(next.longValue()); }
          MetadataFetchTask request = new MetadataFetchTask(path, times);
          if (path != null && new File(path).canRead()) {
            Number deadline = call.argument("deadlineMs");
            // A missing deadlineMs defaults to 4000 ms. After clamping, 50 becomes 100, 4000 stays
            // 4000 and 25000 becomes 10000.
            long deadlineMs = deadline != null ? deadline.longValue() : 4000L;
            // Clamp the deadline to [100, 10000] ms.
            long clampedDeadlineMs = deadlineMs < 100L ? 100L : Math.min(deadlineMs, 10000L);
            // The same done flag and result go to both the timeout task and the worker, so they
            // share one completion state for this call.
            AtomicBoolean done = new AtomicBoolean(false);
            // The timeout is scheduled before the work is submitted, and its future is handed to
            // TaskRunner together with the flag.
            ScheduledFuture<?> timeout = VideoThumbnails.scheduler.schedule(
                new TimeoutTask(done, result), clampedDeadlineMs, TimeUnit.MILLISECONDS);
            VideoThumbnails.executor.execute(new TaskRunner(request, timeout, done, result, 0));
          } else {
            result.success(null);
          }
        } else {
          if (!"frame".equals(call.method)) {
            result.notImplemented();
            return;
          }
          Number atMsArg = call.argument("atMs");
          // A missing atMs requests the frame at 0 ms, and a missing maxHeight defaults to 480.
          long atMs = atMsArg != null ? atMsArg.longValue() : 0L;
          Number maxHeightArg = call.argument("maxHeight");
          // The request is built before the readability check but is used only when the file can
          // be read.
          ThumbnailFetchTask request = new ThumbnailFetchTask(atMs, path, maxHeightArg != null ? maxHeightArg.intValue() : 480);
          if (path != null && new File(path).canRead()) {
            Number deadline = call.argument("deadlineMs");
            // Uses the same 4000 ms default and the same [100, 10000] ms clamp as the "sample"
            // branch.
            long deadlineMs = deadline != null ? deadline.longValue() : 4000L;
            // Clamp the deadline to [100, 10000] ms.
            long clampedDeadlineMs = deadlineMs < 100L ? 100L : Math.min(deadlineMs, 10000L);
            AtomicBoolean done = new AtomicBoolean(false);
            ScheduledFuture<?> timeout = VideoThumbnails.scheduler.schedule(
                new TimeoutTask(done, result), clampedDeadlineMs, TimeUnit.MILLISECONDS);
            VideoThumbnails.executor.execute(new TaskRunner(request, timeout, done, result, 0));
          } else {
            result.success(null);
          }
        }
      }
    }
  }
}
