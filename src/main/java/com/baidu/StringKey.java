/*
 * Glide cache key built from a single string: equal strings give equal keys and equal hashes, and
 * the disk cache digest is fed the string's bytes in Key.CHARSET.
 */
package com.baidu;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

@SuppressWarnings("PMD")
public class StringKey implements Key {

  private final String value;

  public StringKey(String value) {
    // Null is rejected at construction, so the other methods never see a null value.
    this.value = Preconditions.checkNotNull(value);
  }

  @Override
  public String toString() {
    return value;
  }

  @Override
  public boolean equals(Object other) {
    // A key of any other Key type never equals this one, even when its text is the same.
    if (other instanceof StringKey) {
      StringKey otherSignature = (StringKey) other;
      return value.equals(otherSignature.value);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(value.getBytes(CHARSET));
  }
}
