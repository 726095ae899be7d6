package a.a.a;

/** DOM CDATASection of the equation tree. */
public interface g {
}
