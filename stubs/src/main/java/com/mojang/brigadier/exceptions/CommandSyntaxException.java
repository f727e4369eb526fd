// Stand-in for brigadier's CommandSyntaxException: a failed parse, requirement or command, with its message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() {
        return super.getMessage();
    }

    /** The message, followed (when known) by the input up to where it went wrong, as brigadier shows it. */
    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (input == null || cursor < 0) {
            return message;
        }
        int at = Math.min(input.length(), cursor);
        String context = (at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10), at);
        return message + " at position " + at + ": " + context + "<--[HERE]";
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
