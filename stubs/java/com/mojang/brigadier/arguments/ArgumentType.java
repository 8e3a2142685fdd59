// Stand-in for Brigadier's ArgumentType (com.mojang.brigadier.arguments): parses one input token.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;
}
