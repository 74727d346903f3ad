/**
 * Abstract action run by execute, with or without an int value.
 */
public abstract class Task {
    public abstract void execute();

    public abstract void execute(int value);
}
