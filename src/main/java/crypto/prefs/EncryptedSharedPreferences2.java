/*
 * Wraps an app-private SharedPreferences file so that every key and value is stored as AES/CBC
 * ciphertext, Base64-encoded twice. Getters encrypt the requested name, look it up in the backing
 * file, decrypt the stored string and parse it back to the requested type. The editor turns every
 * put into text, encrypts name and value, and writes them through the backing editor. The four
 * ciphers are initialized lazily on first use, each after initKeys has built the shared key and IV
 * material. Null names and null values are written as the "__NULL__" placeholder and mapped back
 * to null when read.
 */
package crypto.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.ArraySet;
import android.util.Base64;
import android.util.Pair;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.MyApplication;
import com.google.firebase.iid.FirebaseInstanceId;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.Logger;
import app.util.StringCipher;
import net.dorredex.lib.DeviceInfo;
import net.dorredex.lib.HexUtils;

/**
 * SharedPreferences that stores keys and values AES-encrypted and Base64-encoded twice.
 */
public final class EncryptedSharedPreferences2 implements SharedPreferences
{
	final String prefsName;
	// separate ciphers for encrypting and decrypting keys and values
	private Cipher keyEncryptCipher, keyDecryptCipher, valueEncryptCipher, valueDecryptCipher;
	/**
	 * Each flag is set once its cipher has been initialized, so later calls reuse that cipher
	 * instead of initializing it again.
	 */
	private boolean keyEncryptInit, keyDecryptInit, valueEncryptInit, valueDecryptInit;

	final SharedPreferences prefs;
	/**
	 * Listeners registered on this object, read by editors in notifyListeners; the copy-on-write
	 * list lets listeners register or unregister while a notification loop runs.
	 */
	final List listeners;

	/**
	 * Built together by initKeys: keyKey and keyIv encrypt preference names, valueKey and valueIv
	 * encrypt values. Because the IVs are fixed, a given plain name always encrypts to the same
	 * string, which lets a later lookup find the entry written earlier.
	 */
	private SecretKey keyKey, valueKey;
	private IvParameterSpec keyIv, valueIv;

	private final String transformation = "AES/CBC/PKCS5Padding", algorithm = "AES";

	private static final byte[] emptyBytes = "".getBytes(StandardCharsets.UTF_8);

	// URL_SAFE | NO_WRAP | NO_PADDING
	private static final int b64Mode = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	/**
	 * Creates the four ciphers and opens the backing file in private mode through the application
	 * instance. A failure creating a cipher is only reported, leaving it null; its first use then
	 * throws inside the caller's catch.
	 */
	public EncryptedSharedPreferences2(String prefs_name)
	{
		try
		{
			keyEncryptCipher = Cipher.getInstance(transformation);
			keyDecryptCipher = Cipher.getInstance(transformation);
			valueEncryptCipher = Cipher.getInstance(transformation);
			valueDecryptCipher = Cipher.getInstance(transformation);
		}
		catch (Exception e) { CrashReporter.report(e); }

		prefsName = prefs_name;
		prefs = MyApplication.getInstance().getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
		listeners = new CopyOnWriteArrayList();
	}

	// read the value stored under a key and decrypt it to the requested type
	private Object decryptValue(String key, int type)
	{
		// Same placeholder that encryptKey and putEncrypted use for a null name, so a null lookup
		// finds what a null-keyed put stored.
		if (key == null) key = "__NULL__";

		Object value = null;

		try
		{
			String encryptedKey = encryptKey(key); // be sure to encrypt
			String encryptedValue = prefs.getString(encryptedKey, null);

			if (encryptedValue != null)
			{
				// Undoes the two Base64 layers of encryptValue in reverse order: first back to the
				// inner Base64 bytes, then to the ciphertext.
				byte[] decodedValue64 = Base64.decode(encryptedValue, b64Mode);
				byte[] encryptedBytes = Base64.decode(decodedValue64, b64Mode);
				byte[] decryptedBytes = new byte[0];

				if (encryptedBytes != null && encryptedBytes.length > 0)
				{
					try
					{
						if (!valueDecryptInit)
						{
							initKeys();
							valueDecryptCipher.init(Cipher.DECRYPT_MODE, valueKey, valueIv);
							valueDecryptInit = true;
						}

						decryptedBytes = valueDecryptCipher.doFinal(encryptedBytes);

						if (decryptedBytes == null || decryptedBytes.length <= 0 || Arrays.equals(decryptedBytes, emptyBytes))
							CrashReporter.logMessage("MyEncryptedSharedPreferences failed to decrypt value of key " + key);
					}
					catch (Exception e)
					{
						CrashReporter.report(e);
						// A decryption failure, such as a padding error from different key
						// material, returns null so the getter falls back to its default.
						return null;
					}
				}

				String decryptedStr = new String(decryptedBytes);
				Logger.log("MyEncryptedSharedPreferences", "key " + key + "'s encryptedValue " + encryptedValue + " has been decrypted");

				// Every value is stored as text, so the numeric and boolean types are parsed back
				// from the string. A parse failure throws into the outer catch, and null is
				// returned so the getter uses its default.
				switch(type) // TODO: change all below to use decryptedBytes instead of decryptedStr
				{
					case 0: // string
						if (!decryptedStr.equals("__NULL__")) // don't return the placeholder
							value = decryptedStr;
						break;
					case 1: // stringset
						// putStringSet prefixes every entry with the separator, so {"a","b"} is
						// stored as xSPLITxaxSPLITxb and split yields "", "a", "b"; the leading
						// empty piece is skipped below.
						String[] set = decryptedStr.split("xSPLITx");
						ArraySet<String> stringset = new ArraySet<>();
						for (String val: set)
						{
							if (val == null || val.isEmpty()) continue;
							// The placeholder becomes a null member again, reversing putStringSet.
							if (val.equals("__NULL__")) stringset.add(null);
							else stringset.add(val);
						}
						value = stringset;
						break;
					case 2: // int
						// A value written by putLong that exceeds the int range fails to parse
						// here, so getInt returns its default.
						value = Integer.valueOf(decryptedStr);
						break;
					case 3: // long
						value = Long.valueOf(decryptedStr);
						break;
					case 4: // float
						value = Float.valueOf(decryptedStr);
						break;
					case 5: // boolean
						// Boolean.valueOf never throws: any text other than true, ignoring case,
						// gives false, so a non-boolean value reads as false rather than as the
						// default.
						value = Boolean.valueOf(decryptedStr);
						break;
					default:
						Logger.log("MyEncryptedSharedPreferences", "encryptedValue type not found for key " + key);
						break;
				}
			}
			else
			{
				Logger.log("MyEncryptedSharedPreferences", "encryptedValue is null for key " + key);
			}
		}
		catch (Throwable e)
		{
			CrashReporter.report(e);
		}

		return value;
	}

	private void initKeys()
	{
		// Key material is built only once; later calls return at once when all four parts exist.
		if (keyKey != null && valueKey != null && keyIv != null && valueIv != null) return;

		// encrypted encryption keys
		String[] v = StringCipher.decryptToArray("q2LYThuuzhDQCOxwYDiHFMPllPP1aG4fmObm6M12fNe5sr+OgFxt0VPY1eJXgwjOWh3AQpyTcMOr08ArqGN+38SqH5UT72IaTuzhQiVfRQQhcMZF0M/OcNEYAni0auOWCQoa54w6fcnSQvcDf9yuzZjTmk6WtnQaXn0JMFMDERU");

		// The decrypted array must hold the name key, value key, name IV and value IV in that
		// order; otherwise the four fields stay null and the caller's cipher init throws into its
		// catch.
		if (v.length >= 4)
		{
			// get an ID to initialize with; use instance id, fall back to the android ID
			String initID = FirebaseInstanceId.getInstance().getId();
			Logger.log("MyEncryptedSharedPreferences", "init. FirebaseInstanceId length: " + (initID == null ? 0 : initID.length()));

			// An empty instance ID falls back to the Android ID.
			if (initID == null || initID.isEmpty())
			{
				initID = DeviceInfo.getAndroidId(MyApplication.getInstance(), false);
				Logger.log("MyEncryptedSharedPreferences", "init. Android ID length: " + (initID == null ? 0 : initID.length()));
			}

			// encode the ID
			byte[] idBytes = initID.getBytes(StandardCharsets.UTF_8);
			// Hex encoding turns each ID byte into two characters.
			String init = HexUtils.toHex(idBytes);
			Logger.log("MyEncryptedSharedPreferences", "init. encoded ID length: " + init.length());

			// want it long enough for 8 chars, if too short, size up
			if (init.length() < 8)
			{
				init = Base64.encodeToString(init.getBytes(), b64Mode);
				CrashReporter.logMessage("ID to init was too short for MyEncryptedSharedPreferences");
			}

			// first char plus last 7 chars of the encoded ID
			init = init.substring(0, 1) + init.substring(init.length() - 7);
			Logger.log("MyEncryptedSharedPreferences", "init. encoded ID suffix length: " + init.length());

			// replace the last 8 chars of each key and IV with the ID suffix
			v[0] = v[0].substring(0, v[0].length() - 8) + init;
			v[1] = v[1].substring(0, v[1].length() - 8) + init;
			v[2] = v[2].substring(0, v[2].length() - 8) + init;
			v[3] = v[3].substring(0, v[3].length() - 8) + init;

			Logger.log("MyEncryptedSharedPreferences", "init. first key length: " + v[0].length());

			// decode the keys and IVs
			byte[] escKeyBytes = Base64.decode(v[0], b64Mode);
			byte[] esvKeyBytes = Base64.decode(v[1], b64Mode);
			keyKey = new SecretKeySpec(escKeyBytes, 0, escKeyBytes.length, algorithm);
			valueKey = new SecretKeySpec(esvKeyBytes, 0, esvKeyBytes.length, algorithm);

			byte[] decodedkiv = Base64.decode(v[2], b64Mode);
			byte[] decodedviv = Base64.decode(v[3], b64Mode);
			keyIv = new IvParameterSpec(decodedkiv);
			valueIv = new IvParameterSpec(decodedviv);
		}
		else
		{
			CrashReporter.logMessage("MyEncryptedSharedPreferences init failed.");
		}
	}

	/**
	 * Reverses encryptKey for names read from the backing file, as getAll does. Null or empty
	 * input, or a failed decryption, leaves zero bytes and an empty name; the placeholder becomes
	 * null.
	 */
	String decryptKey(String key)
	{
		try
		{
			byte[] decryptedBytes = new byte[0];

			// decode the input twice and decrypt it
			if (key != null && !key.isEmpty())
			{
				try
				{
					if (!keyDecryptInit)
					{
						initKeys();
						keyDecryptCipher.init(Cipher.DECRYPT_MODE, keyKey, keyIv);
						keyDecryptInit = true;
					}

					byte[] decodedKey64 = Base64.decode(key, b64Mode);
					byte[] encryptedBytes = Base64.decode(decodedKey64, b64Mode);
					decryptedBytes = keyDecryptCipher.doFinal(encryptedBytes);

					if (decryptedBytes == null || decryptedBytes.length <= 0 || Arrays.equals(decryptedBytes, emptyBytes))
						CrashReporter.logMessage("MyEncryptedSharedPreferences failed to decrypt key " + key);
				}
				catch (Exception e)
				{
					CrashReporter.report(e);
				}
			}

			String decryptedString = new String(decryptedBytes, StandardCharsets.UTF_8);
			Logger.log("MyEncryptedSharedPreferences", "encrypted key " + key + " decrypted to " + decryptedString);

			if (decryptedString.equals("__NULL__")) decryptedString = null;

			return decryptedString;
		}
		catch (Exception e)
		{
			CrashReporter.report(e);
			return null;
		}
	}

	/**
	 * Encrypts the UTF-8 name, encodes the ciphertext to Base64 bytes and encodes those bytes
	 * again into the returned string. Returns null on any failure, such as a cipher that could not
	 * be created or initialized.
	 */
	String encryptKey(String key)
	{
		if (key == null) key = "__NULL__";

		byte[] encrypted = new byte[0];

		try
		{
			if (!keyEncryptInit)
			{
				initKeys();
				keyEncryptCipher.init(Cipher.ENCRYPT_MODE, keyKey, keyIv);
				keyEncryptInit = true;
			}

			encrypted = keyEncryptCipher.doFinal(key.getBytes(StandardCharsets.UTF_8));
			byte[] encryptedBytes = Base64.encode(encrypted, b64Mode);
			String encryptedKey = Base64.encodeToString(encryptedBytes, b64Mode);

			Logger.log("MyEncryptedSharedPreferences", "key " + key + " encrypted to " + encryptedKey);

			if (encryptedKey == null || encryptedKey.isEmpty())
				CrashReporter.logMessage("MyEncryptedSharedPreferences failed to encrypt key " + key);

			return encryptedKey;
		}
		catch (Exception e)
		{
			CrashReporter.report(e);
			return null;
		}
	}

	/**
	 * Returns the encrypted name and value as a pair for putEncrypted. A null or zero-length value
	 * is not encrypted and comes back as null in the pair, as does a value whose encryption fails.
	 */
	Pair encryptValue(String key, byte[] value)
	{
		String encryptedKey = encryptKey(key);
		byte[] encryptedBytes = new byte[0];
		String encryptedValue = null;

		if (value != null && value.length > 0)
		{
			try
			{
				if (!valueEncryptInit)
				{
					initKeys();
					valueEncryptCipher.init(Cipher.ENCRYPT_MODE, valueKey, valueIv);
					valueEncryptInit = true;
				}

				encryptedBytes = valueEncryptCipher.doFinal(value);
				byte[] encodedValue64 = Base64.encode(encryptedBytes, b64Mode); // encode twice
				encryptedValue = Base64.encodeToString(encodedValue64, b64Mode);

				if (value.length > 200)
				{
					Logger.log("MyEncryptedSharedPreferences", "Measure MyEncryptedSharedPreferences key " + key + " has a length of " + value.length + " bytes.");
				}

				Logger.log("MyEncryptedSharedPreferences", "key " + key + " has encrypted value: " + encryptedValue);

				if (encryptedValue == null || encryptedValue.isEmpty())
					CrashReporter.logMessage("MyEncryptedSharedPreferences failed to encrypt value for key " + key);
			}
			catch (Exception e)
			{
				CrashReporter.report(e);
			}
		}

		return new Pair(encryptedKey, encryptedValue);
	}

	/**
	 * Only encrypted names exist in the backing file, so the encrypted form is checked.
	 */
	@Override
	public boolean contains(String key)
	{
		String encryptedKey = encryptKey(key);
		return prefs.contains(encryptedKey);
	}

	@Override
	public SharedPreferences.Editor edit()
	{
		return new EncryptedEditor(this, prefs.edit());
	}

	/**
	 * Decrypts every stored name and reads each value as a string, since every value is written as
	 * text; numbers and booleans come back as text, such as "5" after putInt(k, 5). A name stored
	 * from a null key comes back as a null map key.
	 */
	@Override
	public Map getAll()
	{
		Map all = new HashMap<>();

		Map encrypted = prefs.getAll();
		Set<Map.Entry<String, String>> encryptedEntryset = encrypted.entrySet();

		for (Map.Entry<String, String> encryptedEntry : encryptedEntryset)
		{
			String encKey = encryptedEntry.getKey();
			String decKey = decryptKey(encKey);

			Object decValue = decryptValue(decKey, 0);
			all.put(decKey, decValue);
		}

		return all;
	}

	/**
	 * Type codes passed to decryptValue are 0 string, 1 set, 2 int, 3 long, 4 float and 5 boolean;
	 * a null or mismatched result gives defaultValue.
	 */
	@Override
	public boolean getBoolean(String key, boolean defaultValue)
	{
		Object rawValue = decryptValue(key, 5);
		return (rawValue != null && rawValue instanceof Boolean) ? (Boolean) rawValue : defaultValue;
	}

	@Override
	public float getFloat(String key, float defaultValue)
	{
		Object rawValue = decryptValue(key, 4);
		return (rawValue != null && rawValue instanceof Float) ? (Float) rawValue : defaultValue;
	}

	@Override
	public int getInt(String key, int defaultValue)
	{
		Object rawValue = decryptValue(key, 2);
		return (rawValue != null && rawValue instanceof Integer) ? (Integer) rawValue : defaultValue;
	}

	@Override
	public long getLong(String key, long defaultValue)
	{
		Object rawValue = decryptValue(key, 3);
		return (rawValue != null && rawValue instanceof Long) ? (Long) rawValue : defaultValue;
	}

	@Override
	public String getString(String key, String defaultValue)
	{
		Object rawValue = decryptValue(key, 0);
		return (rawValue != null && rawValue instanceof String) ? (String) rawValue : defaultValue;
	}

	@Override
	public Set getStringSet(String key, Set defaultValues)
	{
		Object rawValue = decryptValue(key, 1);
		// An absent or unreadable value and a stored empty set all give defaultValues, since an
		// empty result is treated like a missing one.
		Set set = (rawValue instanceof Set) ? (Set) rawValue : new ArraySet<String>();
		return set.size() > 0 ? set : defaultValues;
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Queues encrypted writes in the backing editor and records the plain names it touched, so
	 * apply and commit can keep those entries through a clear and report them to listeners.
	 */
	private static final class EncryptedEditor implements SharedPreferences.Editor
	{
		/**
		 * Plain names, null included, touched since the last apply or commit; emptied after each.
		 */
		private final List changedKeys;
		private final SharedPreferences.Editor delegate;
		private final EncryptedSharedPreferences2 owner;
		private AtomicBoolean clearRequested = new AtomicBoolean(false);

		EncryptedEditor(EncryptedSharedPreferences2 owner, SharedPreferences.Editor delegate)
		{
			this.owner = owner;
			this.delegate = delegate;
			this.changedKeys = new CopyOnWriteArrayList();
		}

		/**
		 * Calls each listener once per changed name, in recording order, passing the wrapper
		 * rather than the backing file.
		 */
		private void notifyListeners()
		{
			for (SharedPreferences.OnSharedPreferenceChangeListener listener : (List<SharedPreferences.OnSharedPreferenceChangeListener>)owner.listeners)
				for (String key : (List<String>)changedKeys)
					listener.onSharedPreferenceChanged(this.owner, key);
		}

		private void putEncrypted(String key, byte[] value)
		{
			// The name is recorded before the placeholder substitution, so listeners see a null
			// name as null.
			changedKeys.add(key);
			if (key == null) key = "__NULL__";

			try
			{
				Pair keyVal = owner.encryptValue(key, value);
				// A null value in the pair, from an empty value, reaches the backing putString,
				// which treats null as a removal.
				delegate.putString((String) keyVal.first, (String) keyVal.second);
			}
			catch (Exception e)
			{
				CrashReporter.report(e);
			}
		}

		@Override
		public void apply()
		{
			// A pending clear happens here: every stored entry whose plain name was not put or
			// removed through this editor is queued for removal before the backing apply, so names
			// written in the same edit survive. Example: with a and b stored, clear().putInt("b",
			// 1).apply() leaves only b.
			if (clearRequested.getAndSet(false))
				for (String decKey : (Set<String>) owner.getAll().keySet())
					if (!changedKeys.contains(decKey))
						delegate.remove(owner.encryptKey(decKey));

			delegate.apply();
			// Listeners run as soon as the asynchronous apply is queued, not after it reaches
			// disk.
			notifyListeners();
			changedKeys.clear();
		}

		@Override
		public SharedPreferences.Editor clear()
		{
			// The clear is deferred until commit or apply, which removes the existing entries there.
			clearRequested.set(true);
			return this;
		}

		@Override
		public boolean commit()
		{
			// Same clear handling as apply; the finally block notifies listeners and resets the
			// recorded names whether the commit returns or throws.
			if (clearRequested.getAndSet(false))
			{
				Set<String> allKeys = owner.getAll().keySet();
				String encKey = null;

				for (String decKey : allKeys)
					if (!changedKeys.contains(decKey))
					{
						encKey = owner.encryptKey(decKey);
						delegate.remove(encKey);
					}
			}

			try
			{
				return delegate.commit();
			}
			finally
			{
				notifyListeners();
				changedKeys.clear();
			}
		}

		@Override
		public SharedPreferences.Editor putBoolean(String key, boolean value)
		{
			String decrypted = null;
			try
			{
				// Stored as text such as "true", which Boolean.valueOf reads back in decryptValue.
				decrypted = String.valueOf(value);
			}
			catch(Exception e) {}

			this.putString(key, decrypted);
			return this;
		}

		@Override
		public SharedPreferences.Editor putFloat(String key, float value)
		{
			String decrypted = null;
			try
			{
				// String.valueOf(1.5f) gives "1.5", which Float.valueOf reads back.
				decrypted = String.valueOf(value);
			}
			catch(Exception e) {}

			this.putString(key, decrypted);
			return this;
		}

		@Override
		public SharedPreferences.Editor putInt(String key, int value)
		{
			String decrypted = null;
			try
			{
				// Stored as decimal text and parsed back with Integer.valueOf.
				decrypted = String.valueOf(value);
			}
			catch(Exception e) {}

			this.putString(key, decrypted);
			return this;
		}

		@Override
		public SharedPreferences.Editor putLong(String key, long value)
		{
			String decrypted = null;
			try
			{
				// Stored as decimal text and parsed back with Long.valueOf.
				decrypted = String.valueOf(value);
			}
			catch(Exception e) {}

			this.putString(key, decrypted);
			return this;
		}

		@Override
		public SharedPreferences.Editor putString(String key, String value)
		{
			// A null value is stored as the placeholder, which decryptValue turns into null, so
			// getString returns the caller's default.
			if (value == null) value = "__NULL__";
			byte[] decrypted = value.getBytes(StandardCharsets.UTF_8);
			this.putEncrypted(key, decrypted);
			return this;
		}

		@Override
		public SharedPreferences.Editor putStringSet(String key, Set values)
		{
			// A null or empty set becomes an empty string, which encryptValue leaves unencrypted;
			// the null value then removes the entry, and getStringSet returns its default.
			if (values == null) values = new ArraySet<String>(); // don't just put a null
			StringBuilder value = new StringBuilder();

			Iterator iter = values.iterator();
			while(iter.hasNext())
			{
				String split = (String)iter.next();
				if (split == null) split = "__NULL__"; // placeholder for a null entry, turned back into null on decrypt
				value.append("xSPLITx").append(split);
			}

			this.putString(key, value.toString());
			return this;
		}

		@Override
		public SharedPreferences.Editor remove(String key)
		{
			// Recording the name keeps a pending clear in the same edit from touching it again and
			// lets listeners hear of the removal.
			delegate.remove(owner.encryptKey(key));
			changedKeys.add(key);
			return this;
		}
	}
}
