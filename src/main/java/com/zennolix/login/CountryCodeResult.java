/*
 * Holds the parsed country-code reply as a list of beans, each carrying a Chinese name, an English
 * name and a dialing code as text. The fields have getters but no setters.
 */
package com.zennolix.login;

import com.zennolix.utils.ResponseEntity;

import java.util.List;

/**
 * Reply of webservice_getcountrycodes: the countries with their Chinese and English names and
 * dialing codes.
 */
public class CountryCodeResult extends ResponseEntity {
    private List<CountryListBean> countryList;

    public List<CountryListBean> getCountryList() {
        return countryList;
    }

    public static class CountryListBean {
        private String nameCn;
        private String nameEn;
        private String countryCode;

        public String getNameCn() {
            return nameCn;
        }

        public String getNameEn() {
            return nameEn;
        }

        public String getCountryCode() {
            return countryCode;
        }
    }
}
