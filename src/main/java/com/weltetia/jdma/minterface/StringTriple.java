package com.weltetia.jdma.minterface;

/**
 * Holds three strings set once in the constructor. It has getters but no setters, so the values
 * cannot change after construction.
 */
public class StringTriple {
    private String first;
    private String second;
    private String third;

    public StringTriple(String first, String second, String third){
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public String getThird() {
        return third;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
