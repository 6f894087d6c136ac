package ua.in.citybus.model;

public class IdGenerator {

    private final String sourceString;

    public IdGenerator(String sourceString) {
        this.sourceString = sourceString;
    }

    // appends three check digits derived from the value and the character sum of the source string
    public long generateId(long value) {
        long sum = 0;
        for (int i = 0; i < sourceString.length(); i++) {
            sum += (long) sourceString.charAt(i);
        }
        return value * 1000 + (value + sum) % 1000;
    }
}
