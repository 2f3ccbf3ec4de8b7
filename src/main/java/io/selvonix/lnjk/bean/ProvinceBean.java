package io.selvonix.lnjk.bean;

/**
 * One entry of a picker column: id is the value picked, name the text the wheel shows.
 */
public class ProvinceBean {
    private long id;
    private String name;
    private String description;
    private String others;

    public ProvinceBean(long id, String name, String description, String others) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.others = others;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
