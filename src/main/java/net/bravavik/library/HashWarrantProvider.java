package net.bravavik.library;

/**
 * A provider that prevents collisions between hash codes by providing a HashWarrant
 * that is used instead of an object's hash code when hashes are needed.
 */
public final class HashWarrantProvider {

    /**
     * Next hash code to return.
     */
    private int nextHashCode;

    /**
     * Constructor.
     */
    public HashWarrantProvider() {}

    /**
     * Creates a new hash warrant.
     *
     * @return the hash warrant
     */
    public HashWarrant create() {
        // Takes the current hash code and advances the counter.
        final int nextHashCode = this.nextHashCode++;

        // Returns a hash warrant with the taken hash code.
        return new HashWarrant(nextHashCode);
    }

    /**
     * Representation of a hash warrant that is similar to an integer and
     * promised to not collide.
     */
    public final class HashWarrant {

        /**
         * Immutable hash code.
         */
        private final int hashCode;

        /**
         * Constructor.
         *
         * @param hashCode immutable hash code
         */
        HashWarrant(final int hashCode) {
            // Codes are taken from a counter that starts at 0, so warrants from one provider have
            // distinct codes in creation order.
            this.hashCode = hashCode;
        }

        @Override
        public int hashCode() {
            return this.hashCode;
        }

        /**
         * Equal only when both warrants come from the same provider and hold the same code.
         * Warrants from different providers may share a code but are never equal, which still fits
         * the hashCode contract.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj instanceof HashWarrant) {
                final HashWarrant hashWarrant = (HashWarrant) obj;
                if (this.getHashWarrantProvider() == hashWarrant.getHashWarrantProvider()) {
                    return this.hashCode == hashWarrant.hashCode;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Overloaded method.
         *
         * @param hashWarrant to compare with
         * @return True if the two hash warrants have equal hash codes and were
         *         provided by the same provider.
         */
        public boolean equals(final HashWarrant hashWarrant) {
            if (this.getHashWarrantProvider() == hashWarrant.getHashWarrantProvider()) {
                return this.hashCode == hashWarrant.hashCode;
            } else {
                return false;
            }
        }

        /**
         * Get the provider of this hash warrant.
         *
         * @return provider
         */
        private HashWarrantProvider getHashWarrantProvider() {
            return HashWarrantProvider.this;
        }
    }
}
