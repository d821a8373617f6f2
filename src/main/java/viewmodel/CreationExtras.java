package viewmodel;

/**
 * Extra information passed when a view model is created.
 */
public abstract class CreationExtras {
}
