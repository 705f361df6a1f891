package com.telrofen.jpush;

public final class Manifest {
}
