package unnamed;

/**
 * A generic merge sorter class that uses a comparator to compare objects.
 */

public final class MergeSorter {

  private MergeSorter() {
  }

    /**
     * Sorts the items in the given array into ascending order.
     * The sort is guaranteed to be stable: equal elements will
     * not be reordered as a result of the sort.
     */

  static public void sort(Object[] a, Comparator comparator) {
    // One scratch array of the full length is shared by every level of the recursion.
    mergeSort(a, 0, a.length, comparator, new Object[a.length]);
  }

    /**
     * Sorts a[lo] into a[hi - 1] into ascending order.
     * The sort is guaranteed to be stable: equal elements will
     * not be reordered as a result of the sort.
     */

  static public void sortRange(Object[] a, int lo, int hi, Comparator comparator) {
    // dest is filled from index 0, so a scratch of length hi - lo is enough for the range.
    mergeSort(a, lo, hi, comparator, new Object[hi - lo]);
  }


  static private void mergeSort(Object[] src, int lo1, int hi2, Comparator comparator, Object[] dest) {
    int n = hi2 - lo1;
    if (n <= 1)
      return;

    // For an odd n the left half is the shorter one, e.g. n=5 splits 2 and 3.
    int mid = lo1 + n / 2;
    int lo2 = mid;
    int lo = lo1;

    mergeSort(src, lo1, mid, comparator, dest);
    mergeSort(src, mid, hi2, comparator, dest);

        /*
         * If the halves are already in order,
         * there is nothing to merge
         */

    if (comparator.compare(src[mid-1], src[mid]) <= 0)
      return;


        /*
         * Merge sorted halves into dest
         */

    int i = 0;
    // Ties take from the left half (<= 0), which keeps the sort stable.
    while(lo1 < mid && lo2 < hi2) {
      dest[i++] = (comparator.compare(src[lo1], src[lo2]) <= 0 ? src[lo1++] : src[lo2++]);
    }
    // One half is already exhausted, so only one of these copies moves anything; the merged run
    // then goes back to src at lo.
    System.arraycopy(src, lo1, dest, i, mid-lo1);
    System.arraycopy(src, lo2, dest, i, hi2-lo2);
    System.arraycopy(dest, 0, src, lo, n);
  }
}
