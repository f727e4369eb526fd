// Stand-in for brigadier's CommandDispatcher: holds the command tree, parses a command line and runs it.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return built;
    }

    /**
     * Walks the tree word by word: a literal child matches its exact word, else an argument child parses the
     * next value. Nodes whose requirement fails for the source are not seen. The last node reached must have
     * a command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            input, reader.getCursor());
                }
                reader.skip();
            }
            int start = reader.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException argumentError = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof LiteralCommandNode<S> lit && child.canUse(source)) {
                    String word = lit.getLiteral();
                    int end = start + word.length();
                    if (input.startsWith(word, start) && (end == input.length() || input.charAt(end) == ' ')) {
                        reader.setCursor(end);
                        next = child;
                        break;
                    }
                }
            }
            if (next == null) {
                // Commits to the first argument child whose value parses and never backtracks if
                // later words then fail, unlike brigadier, which tries every matching child and
                // keeps the best parse.
                for (CommandNode<S> child : node.getChildren()) {
                    if (child instanceof ArgumentCommandNode<S, ?> arg && child.canUse(source)) {
                        try {
                            Object value = arg.getType().parse(reader);
                            if (reader.canRead() && reader.peek() != ' ') {
                                throw new CommandSyntaxException(
                                        "Expected whitespace to end one argument, but found trailing data", input,
                                        reader.getCursor());
                            }
                            arguments.put(arg.getName(), value);
                            next = child;
                            break;
                        } catch (CommandSyntaxException e) {
                            argumentError = e;
                            reader.setCursor(start);
                        }
                    }
                }
            }
            if (next == null) {
                if (argumentError != null) {
                    throw argumentError;
                }
                throw new CommandSyntaxException(node == root ? "Unknown or incomplete command, see below for error"
                        : "Incorrect argument for command", input, start);
            }
            node = next;
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, reader.getCursor());
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }
}
