// Stand-in for Realm's io.realm.OrderedCollectionChangeSet: index ranges of the rows inserted or
// changed since the previous notification, written from this app's callers.
package io.realm;

public interface OrderedCollectionChangeSet {

    Range[] getInsertionRanges();

    Range[] getChangeRanges();

    class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }
    }
}
