package VelbeLix.key;

/**
 * Checks a licence key against a seed before a page is converted. No key format is known in this
 * tree, so no key is accepted: no key is well formed, none has a checksum and none is current.
 */
public class KeyValidator {

    /**
     * key and seed are not read; every check below reports a rejected key.
     */
    public KeyValidator(String key, int seed) {
    }

    public boolean isWellFormed() {
        return false;
    }

    public int getChecksum() {
        return -1;
    }

    public boolean isNotExpired() {
        return false;
    }
}
