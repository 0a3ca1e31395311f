/*
 * One selectable layout under an input type, identified by its numeric type and fixed name; its
 * display name is fetched from a supplier on every call, and the owning InputType sets the
 * back-reference when the layout is added.
 */
package com.baidu;

public class InputLayout {
    private final int type;
    private final String name;
    private final ValueSource<String> nameSupplier;
    private InputType inputType;

    public InputLayout(int type, String name, ValueSource<String> nameSupplier) {
        this.type = type;
        this.name = name;
        this.nameSupplier = nameSupplier;

    }

    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }

    public InputType getInputType() {
        return inputType;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return nameSupplier.get();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InputLayout layout = (InputLayout) o;

        // Equality and hashing use only type and name, so two layouts under different input types
        // with the same pair compare equal.
        if (type != layout.type) return false;
        return name != null ? name.equals(layout.name) : layout.name == null;
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Layout{" +
                "type=" + type +
                ", name='" + name + '\'' +
                '}';
    }


}
