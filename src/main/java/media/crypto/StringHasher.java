package media.crypto;

final class StringHasher {
  public static long hash(String str) {
    if(str == null)
      return 0;
    long h = 0, c;
    for(int i = 0; i < str.length(); i++) {
      c = str.charAt(i);
      h ^= c;
      // Mix the character into the hash.
      h += (h << 1) + (h << 4) + (h << 5) + (h << 7) + (h << 8) + (h <<40);
    }
    return h;
  }
}
