/*
 * Carries the country reply and feeds each country to the indexable list, which indexes and groups
 * entries by country name.
 */
package io.selvonix.lnjk.bean;

import java.util.List;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * Country list with dialling codes; the A-Z index groups the countries by name.
 */
public class CountryBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements IndexableEntity {
        private String countryName;
        private String countryCode;
        private String pinyin;

        public String getCountryName() {
            return countryName;
        }

        public String getCountryCode() {
            return countryCode;
        }

        @Override
        public String getFieldIndexBy() {
            return countryName;
        }

        /**
         * The index library may write the indexed value back here. That replaces countryName
         * itself, the same field getCountryName returns.
         */
        @Override
        public void setFieldIndexBy(String indexField) {
            this.countryName = indexField;
        }

        /**
         * Keeps the pinyin the library supplies for the name.
         */
        @Override
        public void setFieldPinyinIndexBy(String pinyin) {
            this.pinyin = pinyin;
        }
    }
}
