package elnoZo;

import java.util.ArrayList;
import java.util.List;

/**
 * Data in a {@link Sequence} are represented by DataStore instances. This is an atomic element, with only a few properties.
 * 
 */
public class DataStore {

	/**
     * Name of data.  In a typical system this would represent a unique string quality, so this is equals unique and compare by the DataStore.
     */
	protected String	name;

    /**
     * Status of the set status of data.  This is always and initially uninitialized until a runs through a Action that
     * initializes it.
     */
    protected boolean	isSet	= false;

    /**
     * Create a new DataStore with given name.
     *
     * @param name The name of data, the variable name in code that is stored.
     * @param set Initial set status
     */
    public DataStore(String name, boolean set) {
        this.name = name;
        isSet = set;
    }
    
    /**
     * DataStore.set set this data set as if set in Sequence.  For convienence in DataStore set.
     */
    public void set() {
        isSet = true;
    }
    
    /**
     * DataStore.set set this data set status as if set in Sequence by this data, for convienence, to allow from previous set states.
     */
    public void set(boolean set) {
        isSet = set;
    }

    /**
     * DataStore.set unset this data set as if set in Sequence.  For convienence in DataStore set.
     */
    public void unSet() {
        isSet = false;
    }

    /**
     * Get the string representation of this DataStore.
     */
    @Override
    public String toString() {
        return "DataStore (" + this.name + ")";

    }

    /**
     * Compare function of two DataStore's.
     * Unique by name, which means two DataStore's with the same name are the same.  Useful for making DataStore lists.
     *
     * @param o object for comparison
     * @return true when they are equal, false when not.
     */
    @SuppressWarnings({ "RedundantIfStatement" })
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass never equals a DataStore with the same
        // name.
        if (o == null || getClass() != o.getClass()) return false;

        DataStore dataStore = (DataStore) o;

        // Equality is by name only; isSet is ignored, matching hashCode.
        if (name != null ? !name.equals(dataStore.name) : dataStore.name != null) return false;

        return true;
    }

    /**
     * Hashcode compute implementation.  Note that linked DataStore state is not used in the hashcode.
     * 
     * @return the hashcode of this DataStore
     */
    public int hashCode() {
        // A null name hashes to 0, consistent with equals treating two null names as equal.
        return (name != null ? name.hashCode() : 0);
    }

    /**
     * Create a {@link java.lang.String} representation of a {@link DataStore} list.
     *
     * @param list is the {@link List} of DataStore's
     * @return the String representation of this DataStore list
     */
    public static String listString(List<DataStore> list) {
        String ls = "(";
        if (list == null) {
            ls += "null";
        } else {

            for (DataStore data : list) {
                // Every entry is followed by " : ", including the last, e.g. "(DataStore (a) :
                // DataStore (b) : )".
                ls += data.toString() + " : ";
            }
        }
        ls += ")";
        return ls;
    }
    
    /**
     * BlankDataList is a shared empty DataStore list.
     */
    public static final List<DataStore> BlankDataList = makeEmptyDataList();

    /**
     * Create an empty {@link DataStore} list.  This allows all Actions to have input and output locations.
     * 
     * @return the empty list
     */
    public static List<DataStore> makeEmptyDataList() {
        // A fresh list on every call, so callers can add to it without touching anyone else's
        // list.
        return new ArrayList<DataStore>(0);
    }

    /**
     * Initializer, creates set of DataStore elements, one unset DataStore per given name.
     *
     * @param data names of the DataStore elements to create
     * @return DataStore list populated from the names
     */
    public static List<DataStore> makeSet(String[] data) {
        List<DataStore> list = new ArrayList<DataStore>(data.length);
        for (String d : data) {
            list.add(new DataStore(d, false));
        }
        return list;
    }

    /**
     * Create a list of DataStore datas provided as strings.  Can be used to create DataStore output or data specific from a list.
     *
     * @param data provides a list of names to populate DataStores from
     * @param list is provided as the already created list to make.  It is cleared before being repopulated from the names.
     */
    public static void makeSet(String data[], List<DataStore> list) {
        // Whatever the list held before is removed; every new entry starts unset.
        list.clear();
        for (String d : data) {
            list.add(new DataStore(d,false));
        }
    }

}
