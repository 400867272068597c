package net.solvanor.playground;

import java.util.HashMap;

public final class Category {
    private static HashMap hash = new HashMap();
    /**
     * Loaded once over the network when the class initialises; stays null if the server could not
     * be reached.
     */
    private static Category[] categories = Database.getCategories();
    protected int id;
    protected String name;
    public static final Category ALL;

    static {
        // No categories are known when the server could not be reached
        if (categories != null)
            for (int index = 0; index < categories.length; index++)
                hash.put(categories[index].getName(), categories[index]);

        ALL = new Category(0, "All");
    }

    protected Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static Category get(String name) {
        return (Category) hash.get(name);
    }

    public static Category fromID(int id) {
        // Looks up the loaded category whose id field is id; null where there is none.
        if (categories != null)
            for (int index = 0; index < categories.length; index++)
                if (categories[index].getID() == id)
                    return categories[index];
        return null;
    }
}
